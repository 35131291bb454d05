/*
 * Lists cities for a picker screen. The row whose position equals the static select gets a
 * selected name and a visible check mark. Tapping a row records its position, returns that City to
 * the calling activity as its result under SelectCityActivity.CITY_TAG, and closes the activity.
 */
package com.garrador.client.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrador.client.R;
import com.garrador.client.bean.City;
import com.garrador.client.ui.index.SelectCityActivity;

import java.util.ArrayList;

/**
 * 城市
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> implements View.OnClickListener{

	Activity act;
	ArrayList<City> data;
	/**
	 * Static, so the chosen position is kept across adapter instances and shows the last pick when
	 * the list is opened again.
	 */
	public static int select = -1;
	
	public CityAdapter(Activity act, ArrayList<City> data) {
		this.act = act;
		this.data = data;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.city_item, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		City city = data.get(position);
		holder.mCityName.setText(city.name);
		
		// select stays -1 until a pick is made, so no row is marked. It is compared by position,
		// so it marks whatever city sits at that index in the current list.
		if(select == position){
			holder.mCityName.setSelected(true);
			holder.mCheck.setVisibility(View.VISIBLE);
		}else{
			holder.mCityName.setSelected(false);
			holder.mCheck.setVisibility(View.GONE);
		}
		
		// The position stored as the tag is read back in onClick to find the chosen city.
		holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
	
	@Override
	public void onClick(View v) {
		// notifyDataSetChanged redraws the check mark, and finish then closes the screen with the
		// result already set.
		select = (Integer) v.getTag();
		notifyDataSetChanged();
		Intent it = new Intent();
		it.putExtra(SelectCityActivity.CITY_TAG, data.get(select));
		act.setResult(Activity.RESULT_OK, it);
		act.finish();
	}
	

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView mCityName;
		ImageView mCheck;
		
		public ViewHolder(View itemView) {
			super(itemView);
			mCityName = itemView.findViewById(R.id.city_name);
			mCheck = itemView.findViewById(R.id.select);
		}
	}

}

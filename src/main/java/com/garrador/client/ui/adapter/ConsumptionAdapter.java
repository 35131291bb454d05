/*
 * Shows a transaction history. Each row gets an amount, a description and a color chosen by
 * transaction type, and a timestamp, with the amount and the time set in the app's numeric
 * typeface.
 */
package com.garrador.client.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.bean.Consumption;

import java.util.ArrayList;

/**
 * 交易流水
 */
public class ConsumptionAdapter extends RecyclerView.Adapter<ConsumptionAdapter.ViewHolder> implements View.OnClickListener{

	ArrayList<Consumption> data;
	Context context;
	
	public ConsumptionAdapter(ArrayList<Consumption> data, Context context) {
		this.data = data;
		this.context = context;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consumption, parent, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Consumption c = data.get(position);
		holder.mValue.setText(c.money);
		holder.mTime.setTypeface(App.self.mNumTypeface);
		holder.mValue.setTypeface(App.self.mNumTypeface);
		// The selected state follows the sign of the amount text: "+50" is selected, while "-50"
		// or an unsigned value is not.
		if(c.money.startsWith("+")){
			holder.mValue.setSelected(true);
		}else{
			holder.mValue.setSelected(false);
		}
		// Types 1 and 3 use the red color and type 2 uses blue. Any other type sets neither
		// description nor color, so the row keeps whatever its recycled view last held.
		switch (c.type) {
		case 1:
			holder.mDesc.setText("成功加油");
			holder.mValue.setTextColor(context.getResources().getColor(R.color.app_red));
			break;
		case 2:
			holder.mDesc.setText("在线充值");
			holder.mValue.setTextColor(context.getResources().getColor(R.color.app_blue));
			break;
		case 3:
			holder.mDesc.setText("后台扣除");
			holder.mValue.setTextColor(context.getResources().getColor(R.color.app_red));
			break;
		}
		
		// A trailing ".0" is cut off, so "12:30:00.0" is shown as "12:30:00"; any other string is
		// shown unchanged.
		if(c.time.endsWith(".0")){
			holder.mTime.setText(c.time.substring(0, c.time.length()-2));
		}else{
			holder.mTime.setText(c.time);
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView mDesc, mTime, mValue;
		
		public ViewHolder(View itemView) {
			super(itemView);
			mDesc = itemView.findViewById(R.id.item_desc);
			mTime = itemView.findViewById(R.id.item_time);
			mValue = itemView.findViewById(R.id.item_value);
		}
	}

}

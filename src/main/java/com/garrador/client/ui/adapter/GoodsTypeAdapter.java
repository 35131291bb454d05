/*
 * Shows NewsType entries as a single-choice list and remembers the tapped position. Each row's tag
 * is its position. A tap stores that position in select and redraws every row, so the old choice
 * loses its check mark and selected state while the new one gains them. Callers read the choice
 * through getSelect, because no listener is notified.
 */
package com.garrador.client.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrador.client.R;
import com.garrador.client.bean.NewsType;

/*
 * 商品种类选择
 */

public class GoodsTypeAdapter extends RecyclerView.Adapter<GoodsTypeAdapter.ViewHolder> implements View.OnClickListener {

    NewsType[] infoTypeOneList;

    /**
     * -1 means nothing chosen yet.
     */
    int select = -1;

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mCityName;

        ImageView mCheck;

        public ViewHolder(View itemView) {
            super(itemView);

            mCityName = itemView.findViewById(R.id.city_name);

            mCheck = itemView.findViewById(R.id.select);
        }
    }

    public GoodsTypeAdapter(NewsType[] infoTypeOneList) {
        this.infoTypeOneList = infoTypeOneList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.city_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final NewsType nt = infoTypeOneList[position];

        holder.mCityName.setText(nt.infoTypeOne);

        // Both branches set state because recycled rows may still carry the look of a previous
        // position.
        if (select == position) {
            holder.mCityName.setSelected(true);
            holder.mCheck.setVisibility(View.VISIBLE);
        } else {
            holder.mCityName.setSelected(false);
            holder.mCheck.setVisibility(View.GONE);
        }

        holder.itemView.setTag(position);

        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return infoTypeOneList.length;
    }

    @Override
    public void onClick(View v) {

        select = (Integer) v.getTag();

        // A full refresh is used because the previously selected row is not tracked separately.
        notifyDataSetChanged();
    }

    /**
     * Callers must treat -1 as no choice made.
     */
    public int getSelect() {
        return select;
    }
}

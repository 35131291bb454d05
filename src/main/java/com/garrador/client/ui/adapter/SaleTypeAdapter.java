/*
 * Shows an array of NewsAction labels as a single-choice list in which one row at a time shows a
 * check mark. select holds the chosen position, and onBindViewHolder compares each row with it. A
 * tap stores the row's position, read back from the view tag, and redraws every row. getSelect
 * lets the caller read the choice.
 */
package com.garrador.client.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrador.client.R;
import com.garrador.client.bean.NewsAction;

public class SaleTypeAdapter extends RecyclerView.Adapter<SaleTypeAdapter.ViewHolder> implements View.OnClickListener {

    NewsAction[] infoActionList;
    /**
     * Starts at 0, so the first row is checked before any tap. With an empty array getSelect still
     * returns 0.
     */
    int select = 0;

    public SaleTypeAdapter(NewsAction[] infoActionList) {
        this.infoActionList = infoActionList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.city_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NewsAction action = infoActionList[position];
        holder.mCityName.setText(action.infoAction);
        // setSelected drives any selected-state styling on the label, and the check icon appears
        // only on the chosen row.
        if (select == position) {
            holder.mCityName.setSelected(true);
            holder.mCheck.setVisibility(View.VISIBLE);
        } else {
            holder.mCityName.setSelected(false);
            holder.mCheck.setVisibility(View.GONE);
        }
        // The position is stored as the tag so the shared onClick knows which row was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return infoActionList.length;
    }

    @Override
    public void onClick(View v) {
        // For example, with select 0, tapping the third row sets select to 2. The unboxing cast
        // needs the Integer tag set in onBindViewHolder.
        select = (int) v.getTag();
        // A full rebind is needed because the old row must lose its check as well as the new one
        // gaining it.
        notifyDataSetChanged();
    }

    public int getSelect() {
        return select;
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

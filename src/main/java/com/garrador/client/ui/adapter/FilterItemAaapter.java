/*
 * Lists filter options from a Filter array and marks the option at index select with a check mark.
 * A tap stores the tapped position, redraws the list and, if a listener was set through
 * setOnFilterSelectedListener, reports that position to it.
 */
package com.garrador.client.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrador.client.R;
import com.garrador.client.bean.Filter;

/**
 * 筛选Item
 */
public class FilterItemAaapter extends RecyclerView.Adapter<FilterItemAaapter.ViewHolder> implements View.OnClickListener {

    Filter[] filter;
    /**
     * The initial selected index comes from the caller. A value outside 0 to length-1, such as -1,
     * marks no row.
     */
    int select;

    public FilterItemAaapter(Filter[] filter, int select) {
        this.filter = filter;
        this.select = select;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_news_filter, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Filter f = filter[position];
        holder.mName.setText(f.option);

        if (select == position) {
            holder.mCheck.setVisibility(View.VISIBLE);
        } else {
            holder.mCheck.setVisibility(View.GONE);
        }

        // The position stored as the tag is read back in onClick as the new selection.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return filter.length;
    }

    @Override
    public void onClick(View v) {
        // The list redraws before the listener is told, so the check mark moves even when no
        // listener is set.
        select = (Integer) v.getTag();
        notifyDataSetChanged();
        if(mOnFilterSelectedListener != null){
            mOnFilterSelectedListener.onSelect(select);
        }
    }
    
    /**
     * Optional; while it is null, a tap only moves the check mark.
     */
    private OnFilterSelectedListener mOnFilterSelectedListener;
    public void setOnFilterSelectedListener(OnFilterSelectedListener onFilterSelectedListener){
        mOnFilterSelectedListener = onFilterSelectedListener;
    }
    public static interface OnFilterSelectedListener{
        /**
         * Receives the tapped option's index in the array that was given to the constructor.
         */
        void onSelect(int select);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView mCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.filter_item_name);
            mCheck = itemView.findViewById(R.id.filter_item_selcet);
        }
    }

}

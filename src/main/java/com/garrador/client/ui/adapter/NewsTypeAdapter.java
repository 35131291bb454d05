/*
 * Shows NewsType entries as equal-width tabs with one selected, starting at position 0. A tap
 * stores the row's position tag in select and redraws all tabs so only that one is marked
 * selected. It then reports the position to the OnNewsTypeChangeListener, if one is set. Callers
 * can also read the current position through getSelect.
 */
package com.garrador.client.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.bean.NewsType;
import com.garrador.client.utils.DensityUtils;
import com.garrador.client.utils.ScreenUtils;

/*
 * 二手市场 分类
 */

public class NewsTypeAdapter extends RecyclerView.Adapter<NewsTypeAdapter.ViewHolder>
                                                                    implements View.OnClickListener {

    NewsType[] data;

    int select = 0;

    public NewsTypeAdapter(NewsType[] data) {
        this.data = data;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView mName;

        public ViewHolder(View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.type_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_news_type, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        NewsType n = data[position];

        Log.i("wpy", "wpy> NewsType>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>." + n);

        // The row's existing layout params are changed in place, so every bind resets the width.
        // Example: a 1080px screen at 3x density gives 1080 - 24*6 = 936, so with 4 types each tab
        // is 234px, and integer division drops any remainder.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();

        // Each tab gets an equal share of the screen width after subtracting six 8dp gaps.
        params.width = (ScreenUtils.getScreenWidth(App.self) - DensityUtils.dp2px(App.self, 8.0F) * 6)
                       / data.length;

        holder.mName.setText(n.infoTypeOne);

        // Both branches run so that a recycled tab never keeps an old selected state.
        if (select == position) {
            holder.mName.setSelected(true);
        } else {
            holder.mName.setSelected(false);
        }

        holder.itemView.setTag(position);

        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    @Override
    public void onClick(View v) {

        select = (Integer) v.getTag();

        notifyDataSetChanged();

        // The listener is called after the redraw is requested, so select is already updated when
        // it runs.
        if (mOnNewsTypeChangeListener != null)
            mOnNewsTypeChangeListener.onChanged(select);
    }

    public int getSelect() {
        return select;
    }

    public interface OnNewsTypeChangeListener {

        abstract void onChanged(int position);
    }

    /**
     * Stays null until set; taps still change the selection without it.
     */
    private OnNewsTypeChangeListener mOnNewsTypeChangeListener;

    public void setOnNewsTypeChangeListener(OnNewsTypeChangeListener onNewsTypeChangeListener) {
        this.mOnNewsTypeChangeListener = onNewsTypeChangeListener;
    }
}

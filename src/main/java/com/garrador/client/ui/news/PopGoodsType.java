/*
 * Shows a full-screen popup with a vertical list of Filter options, with the one at the given
 * index marked as selected. A tap in the list reaches onSelect, which passes the anchor view, the
 * index and the option text to the registered listener. The popup then closes.
 */
package com.garrador.client.ui.news;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.zalvino.recyclerview.DividerItemDecoration;

import com.garrador.client.R;
import com.garrador.client.bean.Filter;
import com.garrador.client.ui.adapter.FilterItemAaapter;
import com.garrador.client.ui.widget.LinearLayoutManager;

public class PopGoodsType extends PopupWindow implements FilterItemAaapter.OnFilterSelectedListener{
    Activity act;
    View root;
    RecyclerView mRecyclerView;
    /**
     * Indexed by the position the adapter reports, so that position must fall inside this array.
     */
    Filter[] filters;
    private OnFilterSelectedListener mOnFilterSelectedListener;

    public PopGoodsType(Activity act, int select, Filter[] filters, View root) {
        super(act);
        this.act = act;
        this.root = root;
        this.filters = filters;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // An empty background, together with outside touch and focus, lets a tap outside the
        // window or the Back key dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        View rootView = LayoutInflater.from(act).inflate(R.layout.pop_filter, null);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        // vertical list with vertical dividers
        mRecyclerView.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(act, DividerItemDecoration.VERTICAL));

        // select is the index shown as current when the list opens.
        FilterItemAaapter adapter = new FilterItemAaapter(filters, select);
        adapter.setOnFilterSelectedListener(this);
        mRecyclerView.setAdapter(adapter);
        setContentView(rootView);

    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener mOnFilterSelectedListener) {
        this.mOnFilterSelectedListener = mOnFilterSelectedListener;
    }

    @Override
    public void onSelect(int select) {

        if (mOnFilterSelectedListener != null) {
            // root is passed back unchanged so one listener can tell which view the choice belongs
            // to. With no listener set the choice is dropped, but the popup still closes.
            mOnFilterSelectedListener.onSelect(root, select, filters[select].option);
        }
        dismiss();
    }

    public interface OnFilterSelectedListener {
        void onSelect(View root, int select, String option);
    }
}

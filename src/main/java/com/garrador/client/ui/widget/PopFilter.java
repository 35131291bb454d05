/*
 * Full-width drop-down of filter options. The constructor builds a vertical RecyclerView with
 * dividers and feeds a FilterItemAaapter the options and the index to mark as selected. When the
 * adapter reports a choice, the popup passes its own tag and the chosen index to its listener and
 * dismisses itself. This lets one listener serve several popups, told apart by tag.
 */
package com.garrador.client.ui.widget;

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

/**
 * 筛选下拉框：选中一项后把 tag 和选中的位置交给监听器并关闭
 */
public class PopFilter extends PopupWindow implements FilterItemAaapter.OnFilterSelectedListener {

    /**
     * 区分是哪一个筛选条件
     */
    int tag;
    RecyclerView mRecyclerView;
    private OnFilterSelectedListener mOnFilterSelectedListener;

    public PopFilter(Activity act, int select, Filter[] filters, int tag) {
        super(act);
        this.tag = tag;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it on older Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        // Focusable so the popup receives key events such as back.
        setFocusable(true);
        View rootView = LayoutInflater.from(act).inflate(R.layout.pop_filter, null);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        // Resolves to the LinearLayoutManager in this widget package, not the support class
        // directly.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(act, DividerItemDecoration.VERTICAL));

        // select marks the current choice when the list opens
        FilterItemAaapter adapter = new FilterItemAaapter(filters, select);
        adapter.setOnFilterSelectedListener(this);
        mRecyclerView.setAdapter(adapter);
        setContentView(rootView);
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener l) {
        mOnFilterSelectedListener = l;
    }

    @Override
    public void onSelect(int select) {
        // The popup dismisses even when no listener is set.
        if (mOnFilterSelectedListener != null) {
            mOnFilterSelectedListener.onSelect(tag, select);
        }
        dismiss();
    }

    public interface OnFilterSelectedListener {
        void onSelect(int tag, int select);
    }
}

package com.garrador.client.ui.widget;

import android.content.Context;

/**
 * 弹窗里的列表用的 LinearLayoutManager：support 库的 LinearLayoutManager 会按内容测量，
 * 所以 wrap_content 的列表只有各行那么高
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    /**
     * Same arguments as the support class. orientation is VERTICAL or HORIZONTAL.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}

package cn.zalvino.recyclerview;

import android.content.Context;

/**
 * The support library's divider (the theme's listDivider) after each item; orientation 1 is vertical.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        // orientation is the parent's HORIZONTAL (0) or VERTICAL (1).
        super(context, orientation);
    }
}

/*
 * Converts dp to whole pixels for the current screen density.
 */
package com.garrador.client.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpVal) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds, e.g. 1.5dp at density 1.5 gives 2.25+0.5, so 2px.
        return (int) (dpVal * density + 0.5f);
    }
}

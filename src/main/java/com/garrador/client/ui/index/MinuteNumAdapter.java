/*
 * Wheel adapter for minutes in five-minute steps. It keeps its own copy of the minimum and the
 * format so that getItemText can scale each value by five. For example, minValue 0 and index 11
 * give value 55.
 */
package com.garrador.client.ui.index;

import android.content.Context;

import cn.zalvino.antistatic.spinnerwheel.adapters.NumericWheelAdapter;

/**
 * 分钟轮子：每一项是 5 分钟，值 n 显示为 n*5 (如 "%2d分" 的 3 显示 "15分")
 */
public class MinuteNumAdapter extends NumericWheelAdapter {

    private int minValue;
    private String format;

    public MinuteNumAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, minValue, maxValue, format);
        this.minValue = minValue;
        this.format = format;
    }

    @Override
    public void setMinValue(int minValue) {
        // kept before the parent redraws, which reads getItemText
        this.minValue = minValue;
        super.setMinValue(minValue);
    }

    @Override
    public String getItemText(int index) {
        // Indexes outside 0 to getItemsCount()-1 give null.
        if (index >= 0 && index < getItemsCount()) {
            int value = (minValue + index) * 5;
            // Without a format the bare number is shown, such as "55".
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }
}

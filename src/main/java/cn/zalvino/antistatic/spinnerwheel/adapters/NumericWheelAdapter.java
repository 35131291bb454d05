/*
 * Offers the whole numbers from minValue to maxValue as wheel items, item i being minValue + i,
 * formatted with format when one is given.
 */
package cn.zalvino.antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * 数字轮子适配器: item为minValue..maxValue, 按format格式化(format为null时显示数字本身)
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;

    private String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /** 修改最小值, 轮子随之重绘 */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Observers such as a wheel then clamp their current item to the new count.
        notifyDataChangedEvent();
    }

    @Override
    public String getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Inclusive range: 1..12 gives 12 items, and a minimum above the maximum gives 0 rather
        // than a negative count.
        return Math.max(0, maxValue - minValue + 1);
    }
}

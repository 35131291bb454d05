/*
 * Shows each array element as one wheel item, using its toString() text and an empty string for a
 * null element; the item count is the array length.
 */
package cn.zalvino.antistatic.spinnerwheel.adapters;

import android.content.Context;

/**
 * 数组轮子适配器: 每个数组元素一个item, 用toString()显示
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            return item == null ? "" : item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}

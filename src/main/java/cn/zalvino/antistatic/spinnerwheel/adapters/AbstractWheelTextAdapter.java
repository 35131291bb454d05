/*
 * Supplies wheel items as centred TextViews. A convert view is reused when it is a TextView, and a
 * new one is created otherwise. Subclasses give only the item count and each item's text. Wheels
 * register as observers and hear of data changes through notifyDataChangedEvent.
 */
package cn.zalvino.antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字轮子适配器基类: 每个item是一个居中的TextView, 显示getItemText(index)
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;

    private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /** 返回item的文字 */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null, which the vertical wheel skips when measuring and
        // drawing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        view.setText("");
        return view;
    }

    private TextView createTextView() {
        TextView view = new TextView(context);
        // 轮子只测量和绘制, 不添加这个视图; 没有布局参数时再次setText会出错
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        // The 18sp text and the 8dp padding on every side set the natural item height a wheel
        // measures.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(Color.parseColor("#333333"));
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        datasetObservers.remove(observer);
    }

    /** 通知轮子数据已改变, 轮子重绘 */
    protected void notifyDataChangedEvent() {
        // Iterates over a copy, so an observer may register or unregister during its callback
        // without breaking the loop.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(datasetObservers)) {
            observer.onChanged();
        }
    }
}

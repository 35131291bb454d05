package cn.zalvino.antistatic.spinnerwheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** 轮子适配器接口 */

public interface WheelViewAdapter {

	/** 返回items数量 */
	int getItemsCount();

	/**
	 * 返回一个item在参数{@code convertView}中的引用值返回一个item在给定循环位置的View.
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/** 返回没有数据时的视图 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/** 注册数据集 */
	void registerDataSetObserver(DataSetObserver observer);

	/** 取消注册数据集 */
	void unregisterDataSetObserver(DataSetObserver observer);
}

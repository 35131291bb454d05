package com.garrador.client.ui.index;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.zalvino.antistatic.spinnerwheel.AbstractWheel;
import cn.zalvino.antistatic.spinnerwheel.OnWheelChangedListener;
import cn.zalvino.antistatic.spinnerwheel.WheelVerticalView;
import cn.zalvino.antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import cn.zalvino.antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.garrador.client.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Popup offering a day, an hour and a 5-minute slot, never earlier than the next slot after now;
 * it reports the choice as "yyyy-MM-dd HH:mm" plus epoch millis.
 */
public class DialogPickTime extends PopupWindow implements View.OnClickListener {

	final String[] date = { "今天", "明天", "后天" };
	final String[] dateFromTomorrow = {  "明天", "后天" };
	int dIndex = 0;
	int hIndex = 0;

	WheelVerticalView wlDate;
	WheelVerticalView wlHour;
	WheelVerticalView wlMinute;

	private onSelectListener listener;

	boolean tomorrow; // 原始日期 是不是明天
	int min; // 原始时间
	int hour; // 原始时间
	NumericWheelAdapter mHourAdapter;
	MinuteNumAdapter mMinuteAdapter;
	Activity act;

	@SuppressLint("SimpleDateFormat")
	public DialogPickTime(final Activity act) {
		super(act);
		this.act = act;
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// A background drawable is set so that the outside-touch and focus settings can close the
		// popup when touched outside.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);

		View root = LayoutInflater.from(act).inflate(R.layout.dialog_time_pick,
				null);
		setContentView(root);

		wlDate = root.findViewById(R.id.wv_date);
		wlHour = root.findViewById(R.id.wv_hour);
		wlMinute = root.findViewById(R.id.wv_minute);

		root.findViewById(R.id.tv_cancel).setOnClickListener(this);
		root.findViewById(R.id.tv_ok).setOnClickListener(this);

		Calendar c = Calendar.getInstance();// 获得当前时间
		min = c.get(Calendar.MINUTE); // 初始化时分
		hour = c.get(Calendar.HOUR_OF_DAY);

		// From 23:55 on, nothing can be booked today, so the date list starts at tomorrow and the
		// hour and minute floors drop to midnight.
		if (min >= 55 && hour == 23) {
			wlDate.setViewAdapter(new ArrayWheelAdapter<String>(act, dateFromTomorrow));
			hour = 0;
			tomorrow = true;
		} else {
			wlDate.setViewAdapter(new ArrayWheelAdapter<String>(act, date));
		}
		if (min >= 55 && !tomorrow) {
			min = 0;
			if (hour < 23) {
				hour++;
			}
		}
		
		// 日期改变事件
		wlDate.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// The tomorrow-only list has no "today" entry, so every choice is a future day and
				// the full 0–23 and 0–11 ranges stay as set.
				if (tomorrow)
					return;
				// Item 0 is today and puts back the floors taken from the current time; any later
				// day allows the whole day from 00:00.
				if (newValue == 0) {
					initData();
				} else {
					hour = 0;
					mHourAdapter.setMinValue(0);
					min = 0;
					mMinuteAdapter.setMinValue(0);
				}
			}
		});

		// 小时
		mHourAdapter = new NumericWheelAdapter(act, hour, 23, "%2d时");
		wlHour.setViewAdapter(mHourAdapter);

		// 小时 改变事件
		wlHour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				if (tomorrow)
					return;
				// Only the first hour on today's wheel is the current hour, so only it limits minutes
				// to the slots still ahead; later hours and other days allow all twelve slots.
				if (newValue == 0 && wlDate.getCurrentItem() == 0) {
					Calendar c = Calendar.getInstance();// 获得当前时间
					min = c.get(Calendar.MINUTE); // 初始化时分
					hour = c.get(Calendar.HOUR_OF_DAY);
					if (min >= 55) {
						min = 0;
						if (hour < 23) {
							hour++;
						} else {
							hour = 0;
						}
					}
					// Turns a minute into a 5-minute slot index, rounding up to the next whole
					// slot: 37 becomes (37+5)/5 = 8, i.e. 40 minutes; 55 and later were already
					// reset to 0 above, so 0 becomes slot 1.
					min = (min + 5) / 5;
					mMinuteAdapter.setMinValue(min);
				} else {
					min = 0;
					mMinuteAdapter.setMinValue(0);
				}
			}
		});

		// 分钟
		min = tomorrow ? 0 : (min + 5) / 5;
		mMinuteAdapter = new MinuteNumAdapter(act, min, 11, "%2d分");
		wlMinute.setViewAdapter(mMinuteAdapter);
	}
	
	/**
	 * Recomputes the hour and minute floors from the present time for the "today" entry, using the
	 * same 55-minute carry and slot rounding as the constructor; only the first hour limits minutes.
	 */
	void initData() {
		Calendar c = Calendar.getInstance();// 获得当前时间
		min = c.get(Calendar.MINUTE); // 初始化时分
		hour = c.get(Calendar.HOUR_OF_DAY);
		if (min >= 55) {
			min = 0;
			if (hour < 23) {
				hour++;
			} else {
				hour = 0;
			}
		}
		min = wlHour.getCurrentItem() == 0 ? (min + 5) / 5 : 0;
		mHourAdapter.setMinValue(hour);
		mMinuteAdapter.setMinValue(min);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (R.id.tv_cancel == vid) {
			dismiss();
		} else if (R.id.tv_ok == vid) {

			if (null != listener) {
				Calendar c = Calendar.getInstance();
				// When the dialog opened at 23:55 or later, the date list has no "today", so item
				// 0 means one day ahead and item 1 two days ahead.
				if (tomorrow) {
					switch (wlDate.getCurrentItem()) {
					case 0:
						c.add(Calendar.DAY_OF_YEAR, 1);
						break;
					case 1:
						c.add(Calendar.DAY_OF_YEAR, 2);
						break;
					default:
						break;
					}
				} else {

					switch (wlDate.getCurrentItem()) {
					case 1:
						c.add(Calendar.DAY_OF_YEAR, 1);
						break;
					case 2:
						c.add(Calendar.DAY_OF_YEAR, 2);
						break;
					default:
						break;
					}
				}
				// The hour is the wheel's lowest hour plus the selected offset, and the minute is
				// (slot floor + offset) * 5, since both adapters start their ranges at the stored
				// floors; seconds and milliseconds are zero.
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH), hour
								+ wlHour.getCurrentItem(), (min + wlMinute.getCurrentItem()) * 5, 0);
				c.set(Calendar.MILLISECOND, 0);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

				Log.e("nima", "" + wlHour.getCurrentItem());
				String time = sdf.format(c.getTime());
				listener.onTimeSelect(time, c.getTimeInMillis());
			}

			dismiss();
		}
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	public interface onSelectListener {
		void onTimeSelect(String str, long mill);
	}
}

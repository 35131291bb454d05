// Stand-in for the navigation SDK's pick-point popup: a small card shown over the point picked on the map.
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

public class b {
    private final LinearLayout mView;
    private final TextView mTitle;
    private final TextView mDetail;
    private MapController mMapController;
    private GeoPoint mPoint;

    public b(Activity activity) {
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        mView.setPadding(pad, pad, pad, pad);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitle = new TextView(activity);
        mTitle.setTextSize(16);
        mDetail = new TextView(activity);
        mDetail.setTextSize(13);
        mView.addView(mTitle);
        mView.addView(mDetail);
        mView.setVisibility(View.GONE);
    }

    /**
     * 日夜模式
     */
    public void a(boolean night) {
        mView.setBackgroundColor(night ? 0xff2b3036 : 0xffffffff);
        mTitle.setTextColor(night ? 0xffb2bdc1 : 0xff333333);
        mDetail.setTextColor(night ? 0xff8a969b : 0xff666666);
    }

    /**
     * 用于把地理坐标换成屏幕坐标
     */
    public void a(MapController mapController) {
        mMapController = mapController;
    }

    public View d() {
        return mView;
    }

    /**
     * 在点 point 上显示气泡
     *
     * @param detail   第二行文字,null 不显示
     * @param iconId   标题左侧图标,0 不显示
     * @param atPoint  true 放在该点的屏幕位置上方
     * @param listener 点击气泡,null 不可点
     */
    public void a(GeoPoint point, String title, String detail, int iconId, boolean atPoint,
            View.OnClickListener listener) {
        mPoint = point;
        mTitle.setText(title);
        mTitle.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        mDetail.setText(detail);
        mDetail.setVisibility(detail == null ? View.GONE : View.VISIBLE);
        mView.setOnClickListener(listener);
        mView.setClickable(listener != null);
        if (atPoint && mMapController != null && point != null) {
            Point p = mMapController.getScreenPosByGeoPos(point);
            mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mView.setTranslationX(p.x - mView.getMeasuredWidth() / 2f);
            mView.setTranslationY(p.y - mView.getMeasuredHeight());
        } else {
            mView.setTranslationX(0);
            mView.setTranslationY(0);
        }
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * 是否正在显示
     */
    public boolean b() {
        return mView.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏
     */
    public void c() {
        mView.setVisibility(View.GONE);
    }

    /**
     * 气泡所在的点
     */
    public GeoPoint a() {
        return mPoint;
    }
}

// Stand-in for the navigation SDK's pick-point popup: a small card shown over the point picked on the map.
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

public class b {
    private final TextView mView;
    private MapController mMapController;
    private GeoPoint mPoint;

    public b(Activity activity) {
        mView = new TextView(activity);
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        mView.setPadding(pad, pad, pad, pad);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mView.setTextSize(16);
        mView.setVisibility(View.GONE);
    }

    /**
     * 日夜模式
     */
    public void a(boolean night) {
        mView.setBackgroundColor(night ? 0xff2b3036 : 0xffffffff);
        mView.setTextColor(night ? 0xffb2bdc1 : 0xff333333);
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
     * 在点 point 上显示气泡,atPoint 为 true 时放在该点的屏幕位置上方;detail、iconId、listener 不用
     */
    public void a(GeoPoint point, String title, String detail, int iconId, boolean atPoint,
            View.OnClickListener listener) {
        mPoint = point;
        mView.setText(title);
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

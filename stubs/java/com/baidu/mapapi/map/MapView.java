// Stand-in for the Baidu map SDK: a plain view that draws the markers around the map centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * No map tiles: a plain background with each marker's icon placed by its distance from the centre
 * (Web Mercator scale at the status zoom). Dragging a finger moves the centre.
 */
public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap(this);
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private MapStatus mDownStatus;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        if (getBackground() == null) {
            setBackgroundColor(0xFFE4EBDD);
        }
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * The stand-in draws no zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * The stand-in draws no scale bar.
     */
    public void showScaleControl(boolean show) {
    }

    public void onResume() {
        invalidate();
    }

    /**
     * Nothing runs between draws, so there is nothing to pause.
     */
    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }

    /**
     * Screen pixels per degree of longitude at this zoom (256 px world at zoom 0).
     */
    private double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus s = mMap.getMapStatus();
        double ppdX = pixelsPerDegree(s.zoom);
        double ppdY = ppdX / Math.cos(Math.toRadians(s.target.latitude));
        int defSize = Math.round(24 * getResources().getDisplayMetrics().density);
        for (OverlayOptions o : mMap.overlays()) {
            if (!(o instanceof MarkerOptions)) {
                continue;
            }
            MarkerOptions m = (MarkerOptions) o;
            int x = (int) Math.round(getWidth() / 2.0 + (m.position.longitude - s.target.longitude) * ppdX);
            int y = (int) Math.round(getHeight() / 2.0 - (m.position.latitude - s.target.latitude) * ppdY);
            Drawable d = getContext().getDrawable(m.icon.resId);
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : defSize;
            int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : defSize;
            d.setBounds(x - w / 2, y - h, x - w / 2 + w, y);
            d.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownStatus = mMap.getMapStatus();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mDragging) {
                    // a tap is not a drag
                    if (Math.hypot(dx, dy) < mTouchSlop) {
                        return true;
                    }
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mMap.startMove();
                }
                double ppdX = pixelsPerDegree(mDownStatus.zoom);
                double ppdY = ppdX / Math.cos(Math.toRadians(mDownStatus.target.latitude));
                // the map follows the finger, so the centre moves the other way
                LatLng target = new LatLng(mDownStatus.target.latitude + dy / ppdY,
                        mDownStatus.target.longitude - dx / ppdX);
                mMap.moveTo(new MapStatus(target, mDownStatus.zoom));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mMap.finishMove();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

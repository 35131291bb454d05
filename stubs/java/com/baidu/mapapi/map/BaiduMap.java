// Stand-in for the Baidu map SDK: the map of a MapView, its status, markers and status listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * setMapStatus tells the listener start, change and finish, as the SDK does for a status set in
 * code; a drag on the MapView tells it start, change at every move and finish.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<OverlayOptions> mOverlays = new ArrayList<>();
    private MapStatus mStatus = new MapStatus.Builder().build();
    private OnMapStatusChangeListener mListener;

    BaiduMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        startMove();
        moveTo(update.status);
        finishMove();
    }

    public void addOverlay(OverlayOptions options) {
        mOverlays.add(options);
        mView.invalidate();
    }

    public void clear() {
        mOverlays.clear();
        mView.invalidate();
    }

    List<OverlayOptions> overlays() {
        return mOverlays;
    }

    void startMove() {
        if (mListener != null) {
            mListener.onMapStatusChangeStart(mStatus);
        }
    }

    void moveTo(MapStatus status) {
        mStatus = status;
        mView.invalidate();
        if (mListener != null) {
            mListener.onMapStatusChange(mStatus);
        }
    }

    void finishMove() {
        if (mListener != null) {
            mListener.onMapStatusChangeFinish(mStatus);
        }
    }
}

// Stand-in for the navigation SDK's map controller: map observers, screen-to-geo conversion, taps from the host.
package com.baidu.navisdk.comapi.mapcontrol;

import android.view.MotionEvent;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapController;

import java.util.ArrayList;

public class BNMapController {
    private static BNMapController sInstance;
    private final MapController mMapController = new MapController();
    private final ArrayList<BNMapObserver> mObservers = new ArrayList<>();

    public static synchronized BNMapController getInstance() {
        if (sInstance == null) {
            sInstance = new BNMapController();
        }
        return sInstance;
    }

    public MapController getMapController() {
        return mMapController;
    }

    public void addObserver(BNMapObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void deleteObserver(BNMapObserver observer) {
        mObservers.remove(observer);
    }

    public GeoPoint getGeoPosByScreenPos(int x, int y) {
        return mMapController.getGeoPosByScreenPos(x, y);
    }

    /**
     * 宿主把地图上的单击交给这里,转给各观察者
     */
    public void onSingleTap(MotionEvent event) {
        for (BNMapObserver observer : new ArrayList<>(mObservers)) {
            observer.onMapSingleTap(event);
        }
    }
}

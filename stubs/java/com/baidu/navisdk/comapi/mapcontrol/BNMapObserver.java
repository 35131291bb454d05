// Stand-in for the navigation SDK's map observer: told about gestures on the navigation map.
package com.baidu.navisdk.comapi.mapcontrol;

import android.view.MotionEvent;

public interface BNMapObserver {
    void onMapSingleTap(MotionEvent event);
}

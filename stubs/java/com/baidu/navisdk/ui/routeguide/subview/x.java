// Stand-in for the navigation SDK's map observer of the pick-point view: hands a single tap on the map to u.
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

final class x implements BNMapObserver {
    private final u a;

    x(u view) {
        a = view;
    }

    @Override
    public void onMapSingleTap(MotionEvent event) {
        a.handleSingleClick(event);
    }
}

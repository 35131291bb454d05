// Stand-in for the navigation SDK's route-guide controller: leaves the pick-point mode.
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;

public class c {
    private static c sInstance;

    public static synchronized c a() {
        if (sInstance == null) {
            sInstance = new c();
        }
        return sInstance;
    }

    /**
     * 取消选点
     */
    public void l() {
        RGCacheStatus.sPickPointType = 0;
    }

    /**
     * 地图回到导航场景
     */
    public void m() {
        a.b().b(3);
    }
}

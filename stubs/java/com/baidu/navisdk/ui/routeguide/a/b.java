// Stand-in for the navigation SDK's route-guide point records: the via point and end point picked on the map.
package com.baidu.navisdk.ui.routeguide.a;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class b {
    private static b sInstance;
    private GeoPoint mViaPoint;
    private GeoPoint mEndPoint;

    public static synchronized b a() {
        if (sInstance == null) {
            sInstance = new b();
        }
        return sInstance;
    }

    /**
     * 设置途经点
     */
    public void a(GeoPoint viaPoint) {
        mViaPoint = viaPoint;
    }

    /**
     * 设置终点
     */
    public void b(GeoPoint endPoint) {
        mEndPoint = endPoint;
    }

    public GeoPoint getViaPoint() {
        return mViaPoint;
    }

    public GeoPoint getEndPoint() {
        return mEndPoint;
    }
}

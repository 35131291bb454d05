// Stand-in for the navigation SDK's map engine controller: a fixed flat projection between screen pixels and geo points.
package com.baidu.nplatform.comapi.map;

import android.graphics.Point;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class MapController {
    // 屏幕左上角的经纬度(1e6)和每像素的度数(1e6)
    private static final int LEFT_LONGITUDE_E6 = 121400000;
    private static final int TOP_LATITUDE_E6 = 31300000;
    private static final int E6_PER_PIXEL = 10;

    public GeoPoint getGeoPosByScreenPos(int x, int y) {
        return new GeoPoint(LEFT_LONGITUDE_E6 + x * E6_PER_PIXEL, TOP_LATITUDE_E6 - y * E6_PER_PIXEL);
    }

    public Point getScreenPosByGeoPos(GeoPoint point) {
        return new Point((point.getLongitudeE6() - LEFT_LONGITUDE_E6) / E6_PER_PIXEL,
                (TOP_LATITUDE_E6 - point.getLatitudeE6()) / E6_PER_PIXEL);
    }
}

/*
 * Formats the straight-line distance from the latest location fix held in App to a given point.
 */
package com.garrador.client.utils;

import android.location.Location;

import com.garrador.client.App;

import java.util.Locale;

public class AmapUtil {

    /**
     * 当前定位到 (lat, lon) 的距离，如 "850m"、"1.2km"；没有定位或坐标无法读取时返回 ""
     */
    public static String calcDistance(String lat, String lon) {
        if (App.self.loc == null) {
            return "";
        }
        double la, lo;
        try {
            la = Double.parseDouble(lat);
            lo = Double.parseDouble(lon);
        } catch (Exception e) {
            return "";
        }
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0].
        Location.distanceBetween(App.self.loc.getLatitude(), App.self.loc.getLongitude(), la, lo, results);
        float d = results[0];
        // Under 1000 whole metres are shown, e.g. 412.4 gives "412m"; otherwise kilometres with
        // one decimal, e.g. 2549 gives "2.5km".
        if (d < 1000) {
            return Math.round(d) + "m";
        }
        return String.format(Locale.US, "%.1fkm", d / 1000);
    }
}

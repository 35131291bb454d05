// Stand-in for the Baidu map SDK: gesture settings of a BaiduMap.
package com.baidu.mapapi.map;

public final class UiSettings {

    UiSettings() {
    }

    /**
     * The stand-in map never rotates, so there is nothing to switch.
     */
    public void setRotateGesturesEnabled(boolean enabled) {
    }
}

// Stand-in for the navigation SDK's route-guide status cache: what the pick-point view is picking.
package com.baidu.navisdk.ui.routeguide.model;

public class RGCacheStatus {
    // 选点类型: 0 无, 1 途经点, 2 终点
    public static int sPickPointType = 0;
}

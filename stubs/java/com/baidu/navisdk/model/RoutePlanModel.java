// Stand-in for the navigation SDK's route plan model: the node being selected for the route.
package com.baidu.navisdk.model;

public class RoutePlanModel {
    private final RoutePlanNode mPointSelectNode = new RoutePlanNode();

    public RoutePlanNode getPointSelectNode() {
        return mPointSelectNode;
    }

    /**
     * 路线上的一个点
     */
    public static class RoutePlanNode {
        // 点的来源, 4 为地图选点
        private int mFrom;

        public void setFrom(int from) {
            mFrom = from;
        }
    }
}

// Stand-in for the navigation SDK's route-guide state machine: records the events it is run with.
package com.baidu.navisdk.ui.routeguide.fsm;

public class RouteGuideFSM {
    private static RouteGuideFSM sInstance;
    private String mLastEvent;

    public static synchronized RouteGuideFSM getInstance() {
        if (sInstance == null) {
            sInstance = new RouteGuideFSM();
        }
        return sInstance;
    }

    public void run(String event) {
        mLastEvent = event;
    }

    /**
     * 最近一次的事件,如 "[返回]按钮点击"
     */
    public String getLastEvent() {
        return mLastEvent;
    }
}

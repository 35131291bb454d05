// Stand-in for the navigation SDK's data engine: the navigation data models by name.
package com.baidu.navisdk.model;

import java.util.HashMap;

public class NaviDataEngine {
    private static NaviDataEngine sInstance;
    private final HashMap<String, Object> mModels = new HashMap<>();

    private NaviDataEngine() {
        mModels.put("RoutePlanModel", new RoutePlanModel());
    }

    public static synchronized NaviDataEngine getInstance() {
        if (sInstance == null) {
            sInstance = new NaviDataEngine();
        }
        return sInstance;
    }

    public Object getModel(String name) {
        return mModels.get(name);
    }
}

// Stand-in for the navigation SDK's route-guide map scene holder: remembers which scene the guide map is in.
package com.baidu.navisdk.ui.routeguide.a;

public class a {
    private static a sInstance;
    // 3 导航, 4 地图选点
    private int mScene = 3;

    public static synchronized a b() {
        if (sInstance == null) {
            sInstance = new a();
        }
        return sInstance;
    }

    /**
     * 切换地图场景
     */
    public void b(int scene) {
        mScene = scene;
    }
}

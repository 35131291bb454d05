// Stand-in for the navigation SDK's resource helper: inflates SDK layouts and gives the SDK resources (here the app's own).
package com.baidu.navisdk.util.jar;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class JarUtils {
    private static Resources sResources;

    public static View inflate(Context context, int layoutId, ViewGroup root) {
        sResources = context.getApplicationContext().getResources();
        return LayoutInflater.from(context).inflate(layoutId, root);
    }

    /**
     * SDK 的资源,在第一次 inflate 之后可用
     */
    public static Resources getResources() {
        return sResources;
    }
}

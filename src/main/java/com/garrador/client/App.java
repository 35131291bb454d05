/*
 * Holds app-wide state in one Application object reached through the static self: the signed-in
 * user, the chosen city, the latest location fix and a typeface for numbers. onCreate sets self
 * first, then sets up Fresco and the typeface. It then creates a location client whose callback
 * stores each non-null fix in loc and passes it to the registered listeners. Location starts at
 * the end of onCreate, so code that reads App.self or loc depends on onCreate having run.
 */
package com.garrador.client;

import android.app.Application;
import android.graphics.Typeface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.garrador.client.bean.City;
import com.garrador.client.bean.User;

import java.util.ArrayList;

/**
 * 全局状态：当前用户、选择的城市、最近一次定位。
 */
public class App extends Application {

    /**
     * Set in onCreate and null before then, so static helpers that read it must not run earlier.
     */
    public static App self;

    /**
     * 登录用户，未登录时为 null
     */
    public User user;
    /**
     * 首页选择的城市
     */
    public City city;
    /**
     * 最近一次定位结果，尚未定位时为 null
     */
    public BDLocation loc;
    /**
     * 数字用的字体
     */
    public Typeface mNumTypeface;

    private LocationClient mLocationClient;
    /**
     * Listeners told of each non-null fix; regOnLocationListener keeps the list free of
     * duplicates.
     */
    private final ArrayList<OnLocationListener> mLocationListeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so every later setup step can already reach App.self.
        self = this;
        // Java-only image pipeline (no native code)
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
        mNumTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Null fixes are dropped, so loc keeps the last usable one.
                if (location == null) {
                    return;
                }
                // Stored before notifying, so a listener that reads App.self.loc sees this same
                // fix.
                loc = location;
                // a copy, so a listener may unregister itself here
                for (OnLocationListener l : new ArrayList<>(mLocationListeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
        // Location starts together with the app; startLocation does nothing if the client is
        // already running.
        startLocation();
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    public void regOnLocationListener(OnLocationListener l) {
        // Registering the same listener twice has no effect, so it is called once per fix.
        if (!mLocationListeners.contains(l)) {
            mLocationListeners.add(l);
        }
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public void unregOnLocationListener(OnLocationListener l) {
        mLocationListeners.remove(l);
    }

    public interface OnLocationListener {
        void onReceiveLocation(BDLocation location);
    }
}

// Stand-in for the Baidu location SDK: position from Android's LocationManager, city from Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * start() reports the newest last known fix of the GPS, network and passive providers (if any) and
 * every later GPS or network fix, each as a BDLocation on the main thread; the city lookup runs on
 * a worker thread. stop() ends the updates.
 */
public class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final LocationManager mManager;
    private final Geocoder mGeocoder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LocationClient");
            t.setDaemon(true);
            return t;
        }
    });
    private final ArrayList<BDLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;

    private final LocationListener mUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }
    };

    public LocationClient(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mGeocoder = new Geocoder(context, Locale.SIMPLIFIED_CHINESE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        Location last = null;
        List<String> existing = mManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (!existing.contains(provider)) {
                continue;
            }
            try {
                Location l = mManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
                // the passive provider would only repeat the fixes of the other two
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    mManager.requestLocationUpdates(provider, 1000, 0, mUpdates, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // 没有定位权限：这个 provider 不提供位置
            }
        }
        if (last != null) {
            report(last);
        }
    }

    public void stop() {
        mStarted = false;
        mManager.removeUpdates(mUpdates);
    }

    private void report(Location location) {
        final double lat = location.getLatitude();
        final double lng = location.getLongitude();
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                String city = null;
                try {
                    List<Address> found = mGeocoder.getFromLocation(lat, lng, 1);
                    if (found != null && !found.isEmpty()) {
                        city = found.get(0).getLocality();
                    }
                } catch (IOException e) {
                    // no geocoder answer: the fix is reported without a city
                }
                final BDLocation bd = new BDLocation(lat, lng, city);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a fix that arrives after stop() is dropped
                        if (mStarted) {
                            for (BDLocationListener l : new ArrayList<>(mListeners)) {
                                l.onReceiveLocation(bd);
                            }
                        }
                    }
                });
            }
        });
    }
}

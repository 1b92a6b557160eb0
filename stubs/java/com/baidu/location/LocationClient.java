/*
 * Stand-in for the Baidu location SDK's client (not served by any registry). No device position and
 * no network are used: start() delivers ONE fix, on the main thread, to the listeners registered
 * when it is delivered (unless stop() came first). The fix (type TypeGpsLocation) is read at that
 * moment from these system properties:
 *     caruu.lat   latitude,  default 31.2304
 *     caruu.lng   longitude, default 121.4737
 *     caruu.city  city name, default 上海市
 * e.g. System.setProperty("caruu.city", "杭州市") in a test, or -Dcaruu.lat=30.27 for the JVM.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端
 */
public class LocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 开始定位：稍后在主线程给监听者一次定位结果
     */
    public void start() {
        started = true;
        mainHandler.post(deliverFix);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(deliverFix);
    }

    private final Runnable deliverFix = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(BDLocation.TypeGpsLocation,
                    Double.parseDouble(System.getProperty("caruu.lat", "31.2304")),
                    Double.parseDouble(System.getProperty("caruu.lng", "121.4737")),
                    System.getProperty("caruu.city", "上海市"));
            // A copy, because a listener usually stops and unregisters itself on the fix.
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };
}

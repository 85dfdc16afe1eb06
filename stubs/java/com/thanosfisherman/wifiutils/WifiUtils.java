/*
 * Stand-in for WifiUtils (com.thanosfisherman.wifiutils), which is not served: joins a WPA network
 * through Android's WifiManager and tells the listener, on the main thread, whether it is joined
 * before the timeout.
 */
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;

public class WifiUtils {
    private static final long POLL_MS = 500;
    private static boolean log;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String ssid;
    private String password;
    private long timeoutMs = 30000;
    private ConnectionSuccessListener listener;

    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static void enableLog(boolean enabled) {
        log = enabled;
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void start() {
        if (log) {
            Log.d("WifiUtils", "connecting to " + ssid);
        }
        // This stub skips the scan and always sets the network up as WPA with a preshared key,
        // unlike WifiUtils, which scans for the SSID first and takes the network's security from
        // what that scan finds.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        int id = wifiManager.addNetwork(config);
        boolean asked = id != -1 && wifiManager.enableNetwork(id, true) && wifiManager.reconnect();
        final long deadline = SystemClock.uptimeMillis() + timeoutMs;
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean joined = asked && isJoined();
                if (joined || !asked || SystemClock.uptimeMillis() >= deadline) {
                    if (listener != null) {
                        listener.isSuccessful(joined);
                    }
                } else {
                    handler.postDelayed(this, POLL_MS);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private boolean isJoined() {
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && ("\"" + ssid + "\"").equals(info.getSSID());
    }
}

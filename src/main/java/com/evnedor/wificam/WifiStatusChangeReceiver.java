/*
 * Listens for Wi-Fi network state broadcasts and for a custom start-connect action, and turns each
 * into a callback carrying the current SSID, or an empty string when not connected. For the system
 * action, the NetworkInfo extra decides which of the two is reported. For the custom action, a
 * missing extra falls back to asking WifiManager for the current connection. The callback is
 * optional: without one, events are only logged.
 */
package com.evnedor.wificam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiStatusChangeReceiver extends BroadcastReceiver{

    /**
     * Set only by the one-argument constructor; while null, onReceive logs but delivers nothing.
     */
    private WifiStatusChangeCallback changeCallback;
    public WifiStatusChangeReceiver() {
    }

    public WifiStatusChangeReceiver(WifiStatusChangeCallback callback) {
        changeCallback = callback;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("WifiStatusChange0=", "Connection Broadcast action: "+ intent.getAction());
        // System Wi-Fi state change; the NetworkInfo extra's state chooses between reporting the
        // SSID and reporting a disconnect.
        if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){

            Log.e("WifiStatusChange=", "Connection Broadcast action: "+ intent.getAction());
            NetworkInfo netInfo = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            // Any state other than CONNECTED, such as connecting or disconnected, is reported as
            // an empty SSID.
            if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // The SSID comes from WifiManager's current connection, not from the broadcast,
                // and getSSID may return it wrapped in double quotes.
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                Log.e("WifiStatusChange", "连接到网络 " + wifiInfo.getSSID());
                if (changeCallback != null){
                    changeCallback.wifiIsChange(wifiInfo.getSSID());
                }
            }else {
                Log.e("WifiStatusChange", "wifi断开");
                if (changeCallback != null){
                    changeCallback.wifiIsChange("");
                }
            }
        }else if (intent.getAction().equals("com.cn.sample.startconnectwifi")){
            NetworkInfo netInfo = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (netInfo != null){
                if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    Log.e("WifiStatusChange", "连接到网络 " + wifiInfo.getSSID());
                    if (changeCallback != null){
                        changeCallback.wifiIsChange(wifiInfo.getSSID());
                    }
                }else {
                    Log.e("WifiStatusChange", "wifi断开");
                    if (changeCallback != null){
                        changeCallback.wifiIsChange("");
                    }
                }
            }else {
                // No network info attached: report the currently connected network
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                Log.e("WifiStatusChange", "获取到当前的网络=== " + wifiInfo.getSSID());
                if (changeCallback != null){
                    changeCallback.wifiIsChange(wifiInfo.getSSID());
                }
            }
        }
    }
}

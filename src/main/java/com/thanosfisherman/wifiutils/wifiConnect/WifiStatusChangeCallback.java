package com.thanosfisherman.wifiutils.wifiConnect;

/**
 * Single-method interface, so callers may pass a lambda as the callback.
 */
public interface WifiStatusChangeCallback
{
    /**
     * called on state change.
     *
     * @param status status
     */
    void wifiIsChange(String status);
}

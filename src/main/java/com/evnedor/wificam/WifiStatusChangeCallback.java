/*
 * Receives the SSID of a newly connected network, or an empty string on disconnect.
 */
package com.evnedor.wificam;

public interface WifiStatusChangeCallback {
    void wifiIsChange(String ssid);
}

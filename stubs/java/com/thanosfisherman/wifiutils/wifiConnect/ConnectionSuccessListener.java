/*
 * Stand-in for WifiUtils (com.thanosfisherman.wifiutils), which is not served: told whether the
 * network was joined before the timeout.
 */
package com.thanosfisherman.wifiutils.wifiConnect;

public interface ConnectionSuccessListener {
    void isSuccessful(boolean isSuccess);
}

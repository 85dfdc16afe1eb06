/*
 * Stand-in for the camera maker's SDK (ChirdSdk), which is not served: the LAN scan. It finds the
 * simulated cameras, as many as the setting chirdsdk.cameras says (one by default), on this
 * machine; nothing goes on the network.
 */
package ChirdSdk;

public class CHD_LocalScan {
    public int getLocalScanNum() {
        return Integer.getInteger("chirdsdk.cameras", 1);
    }

    public String getLocalDevIpAddress(int index) {
        return index < getLocalScanNum() ? "127.0.0." + (index + 1) : null;
    }
}

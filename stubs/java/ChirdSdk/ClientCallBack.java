/*
 * Stand-in for the camera maker's SDK (ChirdSdk), which is not served: the events that the
 * simulated camera in CHD_Client reports. Stream events come on the stream's own thread; the
 * others on the main thread.
 */
package ChirdSdk;

import android.graphics.Bitmap;

import ChirdSdk.Apis.st_DateInfo;

public interface ClientCallBack {
    void paramChangeCallBack(int changeType);

    void disConnectCallBack();

    void snapBitmapCallBack(String url, Bitmap bitmap, int width, int height);

    void recordTimeCountCallBack(String times);

    void recordStopBitmapCallBack(String url, Bitmap bitmap);

    void videoStreamDataCallBack(int format, int width, int height, int datalen, byte[] data);

    void videoStreamBitmapCallBack(Bitmap bitmap);

    void playbackStreamBitmapCallBack(st_DateInfo date, Bitmap bitmap);

    void audioDataCallBack(int datalen, byte[] data);

    void serialDataCallBack(int datalen, byte[] data);
}

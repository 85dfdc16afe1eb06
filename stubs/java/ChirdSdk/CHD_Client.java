/*
 * Stand-in for the camera maker's SDK (ChirdSdk), which is not served, and for the Wi-Fi camera
 * behind it: one simulated camera kept in memory. Nothing goes on the network. Its password is
 * the setting chirdsdk.password ("chird", the factory one, by default). While connected and
 * streaming it makes frames at the set fps and resolution, turned and mirrored as set; it saves
 * snapshots as JPEG and records MP4 files with jcodec under the storage path.
 */
package ChirdSdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.jcodec.api.android.SequenceEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

public class CHD_Client {
    public static final int VIDEO_FORMAT_YUYV = 1;
    public static final int VIDEO_FORMAT_MJPEG = 2;
    public static final int VIDEO_FORMAT_H264 = 3;
    public static final int VIDEO_CTRL_TYPE_EXPOSURE = 9;

    /** The change type reported when a setting changes; the app reloads its pages on it. */
    private static final int PARAM_CHANGED = 1;
    private static final String DEFAULT_AP_NAME = "CHDT8";
    private static final String DEFAULT_AP_PASSWD = "12345678";
    private static final String[] FORMATS = {"YUYV", "JPEG", "H264"};
    private static final int[][] RESOLUTIONS = {{320, 240}, {640, 480}, {1280, 720}, {1920, 1080}};
    private static final int MAX_FPS = 30;
    /** Per control: min, max, default value, auto supported (1), auto by default (1). */
    private static final int[][] CONTROLS = {
            {-64, 64, 0, 0, 0}, {0, 100, 50, 0, 0}, {0, 100, 64, 0, 0}, {-40, 40, 0, 0, 0},
            {2800, 6500, 4600, 1, 1}, {72, 500, 100, 0, 0}, {0, 100, 0, 1, 0}, {0, 6, 3, 0, 0},
            {0, 2, 1, 0, 0}, {1, 5000, 156, 1, 1}};

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile ClientCallBack callback;
    private volatile boolean connected;
    private volatile boolean streaming;
    private volatile String storagePath = "";

    private volatile int format = VIDEO_FORMAT_MJPEG;
    private volatile int width = 640, height = 480;
    private volatile int fps = 15;
    private volatile int rotate, horMirror, verMirror;
    private final int[] ctrlValue = new int[CONTROLS.length];
    private final boolean[] ctrlAuto = new boolean[CONTROLS.length];
    private final int[] gpio = new int[6];
    private String apName = DEFAULT_AP_NAME, apPasswd = DEFAULT_AP_PASSWD;

    private volatile Bitmap latest;
    private int frames, bytes;
    private long second;
    private volatile int frameFps, frameBps;
    private Recorder recorder;
    private Thread streamThread;

    public CHD_Client() {
        resetControls();
    }

    public void setClientCallBack(ClientCallBack callBack) {
        callback = callBack;
    }

    public void setStoragePath(String path) {
        storagePath = path;
    }

    public String getSaveVideoDir() {
        return storagePath + "video/";
    }

    public String getSdkVersion() {
        return "stand-in 1.0";
    }

    public String getDeviceVersion() {
        return "simulated camera 1.0";
    }

    // ---- connection and stream

    public int connectDevice(String address, String passwd) {
        if (!System.getProperty("chirdsdk.password", "chird").equals(passwd)) {
            return -13;
        }
        connected = true;
        return 0;
    }

    public boolean isConnect() {
        return connected;
    }

    public int disconnectDevice() {
        stopRecord();
        streaming = false;
        connected = false;
        endStream();
        if (callback != null) {
            callback.disConnectCallBack();
        }
        return 0;
    }

    public synchronized int openVideoStream() {
        if (!connected) {
            return -1;
        }
        if (!streaming) {
            streaming = true;
            streamThread = new Thread(this::stream, "simulated camera");
            streamThread.setDaemon(true);
            streamThread.start();
        }
        return 0;
    }

    public int closeVideoStream() {
        streaming = false;
        endStream();
        return 0;
    }

    /** Waits for the frame in hand, so that no frame follows a close. */
    private void endStream() {
        Thread thread = streamThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isOpenVideoStream() {
        return streaming;
    }

    public int closeAudioStream() {
        return 0;
    }

    private void stream() {
        for (int number = 0; streaming && connected; number++) {
            long start = System.currentTimeMillis();
            int[] size = {width, height};
            int[] pixels = turn(picture(size[0], size[1], number), size);
            Bitmap frame = Bitmap.createBitmap(pixels, size[0], size[1], Bitmap.Config.ARGB_8888);
            latest = frame;
            ClientCallBack cb = callback;
            if (format == VIDEO_FORMAT_YUYV) {
                byte[] data = rgb565(pixels);
                count(data.length);
                if (cb != null) {
                    cb.videoStreamDataCallBack(format, size[0], size[1], data.length, data);
                }
            } else {
                count(frame.getByteCount());
                if (cb != null) {
                    cb.videoStreamBitmapCallBack(frame);
                }
            }
            pause(1000 / fps - (System.currentTimeMillis() - start));
        }
    }

    private synchronized void count(int length) {
        long now = System.currentTimeMillis();
        if (now - second >= 1000) {
            second = now;
            frameFps = frames;
            frameBps = bytes;
            frames = 0;
            bytes = 0;
        }
        frames++;
        bytes += length;
    }

    /** A plain picture that moves: colour bands sliding right, the top left quarter red. */
    private static int[] picture(int w, int h, int number) {
        int[] pixels = new int[w * h];
        int[] row = new int[w];
        for (int x = 0; x < w; x++) {
            int band = ((x + number * 8) % w) * 255 / w;
            row[x] = 0xFF000000 | (band / 2) << 16 | band << 8 | (255 - band);
        }
        for (int y = 0; y < h; y++) {
            System.arraycopy(row, 0, pixels, y * w, w);
            if (y < h / 4) {
                Arrays.fill(pixels, y * w, y * w + w / 4, 0xFFFF0000);
            }
        }
        return pixels;
    }

    /** Mirrors, then turns by the set multiple of 90 degrees; size gets the result's size. */
    private int[] turn(int[] pixels, int[] size) {
        int w = size[0], h = size[1];
        int quarter = ((rotate / 90) % 4 + 4) % 4;
        boolean hor = horMirror == 1, ver = verMirror == 1;
        if (quarter == 0 && !hor && !ver) {
            return pixels;
        }
        int outW = quarter % 2 == 0 ? w : h, outH = quarter % 2 == 0 ? h : w;
        int[] out = new int[pixels.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = hor ? w - 1 - x : x, sy = ver ? h - 1 - y : y;
                int tx, ty;
                if (quarter == 1) { // 90 degrees clockwise
                    tx = h - 1 - y;
                    ty = x;
                } else if (quarter == 2) {
                    tx = w - 1 - x;
                    ty = h - 1 - y;
                } else if (quarter == 3) {
                    tx = y;
                    ty = w - 1 - x;
                } else {
                    tx = x;
                    ty = y;
                }
                out[ty * outW + tx] = pixels[sy * w + sx];
            }
        }
        size[0] = outW;
        size[1] = outH;
        return out;
    }

    private static byte[] rgb565(int[] pixels) {
        byte[] data = new byte[pixels.length * 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int v = ((p >> 19) & 0x1F) << 11 | ((p >> 10) & 0x3F) << 5 | ((p >> 3) & 0x1F);
            data[2 * i] = (byte) v;
            data[2 * i + 1] = (byte) (v >> 8);
        }
        return data;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(Math.max(1, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void setVideoBitmapRotate(int degrees) {
        rotate = degrees;
    }

    public void setVideoBitmapHorMirror(int mirror) {
        horMirror = mirror;
    }

    public void setVideoBitmapVerMirror(int mirror) {
        verMirror = mirror;
    }

    public String getVideoFrameFps() {
        return String.valueOf(frameFps);
    }

    public String getVideoFrameBps() {
        return frameBps / 1024 + "KB/s";
    }

    // ---- video settings

    public int Video_getAbiFormatNum() {
        return FORMATS.length;
    }

    public String Video_getAbiFormat(int index) {
        return FORMATS[index];
    }

    public String Video_getStringFormat() {
        return FORMATS[format - 1];
    }

    public int Video_setFormat(int code) {
        if (code < VIDEO_FORMAT_YUYV || code > VIDEO_FORMAT_H264) {
            return -1;
        }
        if (code != format) {
            format = code;
            changed();
        }
        return 0;
    }

    public int Video_getAbiResoluNum() {
        return RESOLUTIONS.length;
    }

    public String Video_getAbiResolu(int index) {
        return RESOLUTIONS[index][0] + "x" + RESOLUTIONS[index][1];
    }

    public String Video_getResolu() {
        return width + "x" + height;
    }

    public int[] getMaxResolu() {
        return RESOLUTIONS[RESOLUTIONS.length - 1].clone();
    }

    public int Video_getResoluWidth() {
        return width;
    }

    public int Video_getResoluHeight() {
        return height;
    }

    public synchronized int Video_setResolu(int newWidth, int newHeight) {
        for (int[] resolution : RESOLUTIONS) {
            if (resolution[0] == newWidth && resolution[1] == newHeight) {
                if (newWidth != width || newHeight != height) {
                    width = newWidth;
                    height = newHeight;
                    changed();
                }
                return 0;
            }
        }
        return -1;
    }

    public int Video_getFps() {
        return fps;
    }

    public int getVideoFps() {
        return fps;
    }

    public int Video_getMaxFps() {
        return MAX_FPS;
    }

    public int Video_setFps(int newFps) {
        if (newFps < 1 || newFps > MAX_FPS) {
            return -1;
        }
        if (newFps != fps) {
            fps = newFps;
            changed();
        }
        return 0;
    }

    // ---- image controls

    public int VCtrl_getMinValue(int type) {
        return CONTROLS[type][0];
    }

    public int VCtrl_getMaxValue(int type) {
        return CONTROLS[type][1];
    }

    public synchronized int VCtrl_getCurValue(int type) {
        return ctrlValue[type];
    }

    public boolean VCtrl_isSupportAutoCtrl(int type) {
        return CONTROLS[type][3] == 1;
    }

    public synchronized boolean VCtrl_isAutoCtrl(int type) {
        return ctrlAuto[type];
    }

    public boolean VCtrl_isSupportValueCtrl(int type) {
        return true;
    }

    public synchronized int VCtrl_setCtrlValue(int type, int value) {
        if (value < CONTROLS[type][0] || value > CONTROLS[type][1]) {
            return -1;
        }
        if (value != ctrlValue[type]) {
            ctrlValue[type] = value;
            changed();
        }
        return 0;
    }

    public synchronized int VCtrl_setAutoCtrl(int type, int auto) {
        if (!VCtrl_isSupportAutoCtrl(type)) {
            return -1;
        }
        if ((auto == 1) != ctrlAuto[type]) {
            ctrlAuto[type] = auto == 1;
            changed();
        }
        return 0;
    }

    public synchronized int VCtrl_Reset() {
        resetControls();
        changed();
        return 0;
    }

    private void resetControls() {
        for (int i = 0; i < CONTROLS.length; i++) {
            ctrlValue[i] = CONTROLS[i][2];
            ctrlAuto[i] = CONTROLS[i][4] == 1;
        }
    }

    // ---- the camera's access point and pins

    public synchronized String getApName() {
        return apName;
    }

    public synchronized String getApPasswd() {
        return apPasswd;
    }

    public synchronized int setApInfo(String name, String passwd) {
        if (name == null || name.isEmpty() || passwd == null || passwd.length() < 8) {
            return -1;
        }
        apName = name;
        apPasswd = passwd;
        changed();
        return 0;
    }

    public int resetDevice() {
        synchronized (this) {
            apName = DEFAULT_AP_NAME;
            apPasswd = DEFAULT_AP_PASSWD;
        }
        changed();
        return 0;
    }

    public int getGpioState(int pin) {
        return pin >= 0 && pin < gpio.length ? gpio[pin] : -1;
    }

    public int setGpioValue(int pin, int value) {
        if (pin < 0 || pin >= gpio.length) {
            return -1;
        }
        gpio[pin] = value == 0 ? 0 : 1;
        return 0;
    }

    private void changed() {
        main.post(() -> {
            if (callback != null) {
                callback.paramChangeCallBack(PARAM_CHANGED);
            }
        });
    }

    // ---- photos and videos

    public int snapShot(String name) {
        return SaveBitmap(name, latest);
    }

    public int SaveBitmap(String name, Bitmap bitmap) {
        if (bitmap == null) {
            return -1;
        }
        File file = new File(storagePath + "photo/", name + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return -1;
        }
        main.post(() -> {
            if (callback != null) {
                callback.snapBitmapCallBack(file.getPath(), bitmap, bitmap.getWidth(), bitmap.getHeight());
            }
        });
        return 0;
    }

    public synchronized int startRecord(String name) {
        if (!connected || recorder != null) {
            return -1;
        }
        try {
            recorder = new Recorder(new File(getSaveVideoDir(), name + ".mp4"));
        } catch (IOException e) {
            return -1;
        }
        recorder.start();
        return 0;
    }

    public synchronized boolean isRecord() {
        return recorder != null;
    }

    public int stopRecord() {
        Recorder stopping;
        synchronized (this) {
            stopping = recorder;
            recorder = null;
        }
        if (stopping == null) {
            return -1;
        }
        stopping.finish();
        return 0;
    }

    /** Encodes the latest frame whenever a new one is there, and counts the seconds. */
    private class Recorder extends Thread {
        private final File file;
        private final SequenceEncoder encoder;
        private volatile boolean running = true;
        private Bitmap first;

        Recorder(File file) throws IOException {
            file.getParentFile().mkdirs();
            this.file = file;
            encoder = new SequenceEncoder(file);
            setDaemon(true);
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            long seconds = 0;
            Bitmap encoded = null;
            while (running) {
                Bitmap frame = latest;
                if (frame != null && frame != encoded) {
                    encode(frame);
                    encoded = frame;
                } else {
                    pause(5);
                }
                long now = (System.currentTimeMillis() - start) / 1000;
                if (now > seconds) {
                    seconds = now;
                    String time = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
                    main.post(() -> {
                        if (callback != null) {
                            callback.recordTimeCountCallBack(time);
                        }
                    });
                }
            }
        }

        /** Frames of another size than the first (after a turn) are left out. */
        private void encode(Bitmap frame) {
            if (first != null && (frame.getWidth() != first.getWidth() || frame.getHeight() != first.getHeight())) {
                return;
            }
            try {
                encoder.encodeImage(frame);
                if (first == null) {
                    first = frame;
                }
            } catch (IOException e) {
                running = false;
            }
        }

        void finish() {
            running = false;
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (first == null && latest != null) {
                encode(latest);
            }
            if (first == null) {
                file.delete();
                return;
            }
            try {
                encoder.finish();
            } catch (IOException e) {
                return;
            }
            Bitmap thumbnail = first;
            main.post(() -> {
                if (callback != null) {
                    callback.recordStopBitmapCallBack(file.getPath(), thumbnail);
                }
            });
        }
    }
}

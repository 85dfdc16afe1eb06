/*
 * Calls go in the order init, encode, finish. init opens the encoder at the given path, and encode
 * starts a thread that samples the latest frame on a timer. finish stops that thread and joins it
 * before it closes the file. If init fails, encoder stays null and encode starts nothing.
 */
package com.evnedor.wificam.utils;

import android.graphics.Bitmap;

import com.evnedor.wificam.record.SequenceEncoderMp4;
import com.evnedor.wificam.ui.activity.MainActivity;

import java.io.File;
import java.io.IOException;

/**
 * Records the latest frame that MainActivity keeps (MainActivity.mBitmap) into an MP4 through
 * SequenceEncoderMp4: from encode() until finish(), one frame each 1/fps second.
 */
public class Mp4Utils {
    public interface DataInfoLis {
    }

    /**
     * At the default of 10, the loop sleeps 1000 / 10 = 100 ms between frames.
     */
    private int fps = 10;
    private SequenceEncoderMp4 encoder;
    private Thread thread;
    /**
     * This is volatile so that the loop thread sees the value that finish() writes from another
     * thread.
     */
    private volatile boolean running;

    public void setFrame(int fps) {
        // The clamp keeps 1000 / fps from dividing by zero. Any rate above 1000 makes the sleep 0
        // ms.
        this.fps = Math.max(1, fps);
    }

    public void init(String path) {
        try {
            new File(path).getParentFile().mkdirs();
            encoder = new SequenceEncoderMp4(new File(path));
        } catch (IOException e) {
            encoder = null;
        }
    }

    public void encode() {
        if (encoder == null) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each tick encodes whatever bitmap is current, so a frame that has not changed is
                // written again. A null frame is skipped, but the loop still sleeps.
                while (running) {
                    Bitmap bitmap = MainActivity.Companion.getMBitmap();
                    try {
                        if (bitmap != null) {
                            encoder.encodeImage(bitmap);
                        }
                        Thread.sleep(1000 / fps);
                    } catch (IOException | InterruptedException e) {
                        // An encode error or an interrupt ends recording.
                        running = false;
                    }
                }
            }
        });
        thread.start();
    }

    public void finish() {
        running = false;
        try {
            if (thread != null) {
                // The join comes first so that no encodeImage call is still running when the
                // encoder is finished.
                thread.join();
            }
            if (encoder != null) {
                encoder.finish();
            }
        } catch (IOException | InterruptedException e) {
            encoder = null;
        }
    }
}

package com.evnedor.wificam.adapter;

import android.graphics.Bitmap;

/**
 * A video in the album: its path and, once read, its first frame.
 */
public class VideoImageBean {
    private String path;
    private Bitmap image;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}

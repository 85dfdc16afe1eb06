package com.evnedor.wificam.ui;

import com.evnedor.wificam.adapter.VideoImageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The album's lists shared between its screens: the photo paths that ShowPhotoActivity pages
 * through, and the scanned videos that the video list keeps between visits.
 */
public class MyApplication {
    public static List<String> listImage = new ArrayList<>();
    public static List<VideoImageBean> listBean = new ArrayList<>();
}

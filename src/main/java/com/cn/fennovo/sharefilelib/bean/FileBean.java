package com.cn.fennovo.sharefilelib.bean;

import java.util.List;

/**
 * The server's file list for one id, as Gson reads it: the names of its images and of its videos.
 */
public class FileBean {
    private String id;
    private List<String> imageFileList;
    private List<String> videoFileList;

    public String getId() {
        return id;
    }

    public List<String> getImageFileList() {
        return imageFileList;
    }

    public List<String> getVideoFileList() {
        return videoFileList;
    }
}

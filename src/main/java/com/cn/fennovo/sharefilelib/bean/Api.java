package com.cn.fennovo.sharefilelib.bean;

public class Api {
    /** The file server's host:port; the setting sharefile.server points it elsewhere. */
    public static String BASE_URL = System.getProperty("sharefile.server", "192.168.0.102:8080");

    public final static String ID_KEY = "ID_KEY";

    public static final String SAVE_DIR="WIFI Cam";//文件夹。
}

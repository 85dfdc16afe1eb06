package com.cn.fennovo.sharefilelib.bean;

public class Api {
    public static final String BASE_URL = "192.168.0.102:8080";

    public final static String ID_KEY = "ID_KEY";

    public static final String SAVE_DIR="WIFI Cam";//文件夹。
}

/*
 * Stand-in for QuietOkHttp (com.xwdz.http), which is not served: a small request builder over
 * OkHttp. post() sends its params as a form, postFile() sends its files and params as one
 * multipart request; the callback is called on the main thread.
 */
package com.xwdz.http;

import com.xwdz.http.callback.StringCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class QuietOkHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final boolean multipart;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<File> files = new ArrayList<>();
    private String fileField;

    private QuietOkHttp(String url, boolean multipart) {
        this.url = url;
        this.multipart = multipart;
    }

    public static QuietOkHttp post(String url) {
        return new QuietOkHttp(url, false);
    }

    public static QuietOkHttp postFile(String url) {
        return new QuietOkHttp(url, true);
    }

    public QuietOkHttp addParams(String key, String value) {
        params.put(key, value);
        return this;
    }

    public QuietOkHttp addHeaders(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public QuietOkHttp uploadFile(String field, List<File> uploads) {
        fileField = field;
        files.addAll(uploads);
        return this;
    }

    public void execute(StringCallBack callBack) {
        Request.Builder request = new Request.Builder().post(body());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        CLIENT.newCall(request.url(url).build()).enqueue(callBack);
    }

    private RequestBody body() {
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (File file : files) {
            body.addFormDataPart(fileField, file.getName(),
                    RequestBody.create(MediaType.get("application/octet-stream"), file));
        }
        return body.build();
    }
}

/*
 * Stand-in for QuietOkHttp (com.xwdz.http), which is not served: the answer of a request as text,
 * given on the main thread.
 */
package com.xwdz.http.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class StringCallBack implements Callback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** A 2xx answer with its body. */
    protected abstract void onSuccess(Call call, String body);

    /** Any other answer, or an I/O error. */
    public abstract void onFailure(Call call, Exception e);

    @Override
    public final void onFailure(final Call call, final IOException e) {
        MAIN.post(() -> onFailure(call, (Exception) e));
    }

    @Override
    public final void onResponse(final Call call, Response response) {
        try {
            final String body = response.body().string();
            if (response.isSuccessful()) {
                MAIN.post(() -> onSuccess(call, body));
            } else {
                onFailure(call, new IOException("HTTP " + response.code()));
            }
        } catch (IOException e) {
            onFailure(call, e);
        } finally {
            response.close();
        }
    }
}

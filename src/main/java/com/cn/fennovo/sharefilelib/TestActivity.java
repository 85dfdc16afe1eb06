/*
 * Uses the image-list fragment layout directly as an activity's content, with no logic attached to
 * it.
 */
package com.cn.fennovo.sharefilelib;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frage_sharefilelib_imagelist);
    }
}

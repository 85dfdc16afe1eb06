/*
 * Shows one picture, named by the "url" intent extra, in photoView through the process-wide
 * Universal Image Loader instance.
 */
package com.cn.fennovo.sharefilelib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the picture whose location comes in the "url" intent extra.
 */
public class PlayBackPhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playbackphoto);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader gets a default configuration only when nothing has set one up yet, because
        // displayImage fails on an uninitialised loader.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        imageLoader.displayImage(getIntent().getStringExtra("url"), (ImageView) findViewById(R.id.photoView));
    }
}

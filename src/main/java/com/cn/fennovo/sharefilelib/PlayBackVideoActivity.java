/*
 * Plays one video whose location arrives in the "url" string extra, using a StandardGSYVideoPlayer
 * from the layout. Playback starts in onCreate, pauses and resumes with the activity, and every
 * GSY player is released when the activity is destroyed.
 */
package com.cn.fennovo.sharefilelib;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class PlayBackVideoActivity extends Activity {

    private StandardGSYVideoPlayer playView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        playView = findViewById(R.id.playView);
        // This is null when the extra is missing, and the value is passed to setUp unchanged.
        String url = getIntent().getStringExtra("url");

        System.out.println("url = " + url);
        playView.setUp(url, false, "video");
//设置一接触就会拖动
        playView.setIsTouchWiget(true);
        //滑动快进的比例，数字越大，需要拖动越多的距离才能滑完全片
        playView.setSeekRatio(17);

        playView.startPlayLogic();


    }

    @Override
    protected void onPause() {
        super.onPause();
        playView.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playView.onVideoResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the players held by the shared GSYVideoManager so playback does not go on after
        // the screen closes.
        GSYVideoManager.releaseAllVideos();
    }
}

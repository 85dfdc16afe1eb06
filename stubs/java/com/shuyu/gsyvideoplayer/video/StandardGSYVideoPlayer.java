/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which is not served: a video player view
 * over Android's own VideoView. With touch on, a horizontal drag seeks; the seek ratio divides how
 * far one screen width of drag moves in the video.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

public class StandardGSYVideoPlayer extends VideoView {
    private boolean touchSeek;
    private float seekRatio = 1;
    private float downX;
    private int downPosition;
    private boolean playOnResume;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        GSYVideoManager.add(this);
    }

    /**
     * cacheWithPlay is ignored here, unlike GSYVideoPlayer, which caches the video while it plays
     * when it is true; the title only becomes the content description, not a shown title bar.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (url == null) {
            return false;
        }
        setContentDescription(title);
        setVideoURI(Uri.parse(url));
        return true;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        touchSeek = isTouchWiget;
    }

    public void setSeekRatio(float ratio) {
        seekRatio = ratio > 0 ? ratio : 1;
    }

    public void startPlayLogic() {
        start();
    }

    public void onVideoPause() {
        playOnResume = isPlaying();
        pause();
    }

    public void onVideoResume() {
        if (playOnResume) {
            start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchSeek || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downPosition = getCurrentPosition();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float moved = (event.getX() - downX) / getWidth();
            seekTo(Math.max(0, downPosition + (int) (moved * getDuration() / seekRatio)));
        }
        return true;
    }
}

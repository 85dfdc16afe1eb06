/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which is not served: keeps the players
 * made, so that releaseAllVideos() stops every one.
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {
    private static final List<WeakReference<StandardGSYVideoPlayer>> PLAYERS = new ArrayList<>();

    public static synchronized void add(StandardGSYVideoPlayer player) {
        PLAYERS.add(new WeakReference<>(player));
    }

    public static synchronized void releaseAllVideos() {
        for (WeakReference<StandardGSYVideoPlayer> reference : PLAYERS) {
            StandardGSYVideoPlayer player = reference.get();
            if (player != null) {
                player.stopPlayback();
            }
        }
        PLAYERS.clear();
    }
}

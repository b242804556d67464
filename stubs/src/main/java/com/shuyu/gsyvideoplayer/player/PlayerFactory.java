// Stand-in for GSYVideoPlayer (not served by any registry): remembers the chosen player manager class.
// This stand-in always plays through android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> playManager;

    public static void setPlayManager(Class<?> cls) {
        playManager = cls;
    }
}

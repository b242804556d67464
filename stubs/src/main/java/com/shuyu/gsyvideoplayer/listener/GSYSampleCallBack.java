// Stand-in for GSYVideoPlayer (not served by any registry): the player's event callback. Every method
// is empty; override the ones you need. objects holds the title and the player.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {
    public void onPrepared(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onPlayError(String url, Object... objects) {
    }
}

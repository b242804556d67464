// Stand-in for GSYVideoPlayer (not served by any registry): tracks the live players (weakly) so that
// an activity can leave a player's window full screen and release every MediaPlayer at once.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class GSYVideoManager {
    private static final Set<StandardGSYVideoPlayer> players =
            Collections.newSetFromMap(new WeakHashMap<StandardGSYVideoPlayer, Boolean>());

    /** Called by each player when it is created. */
    public static void track(StandardGSYVideoPlayer player) {
        players.add(player);
    }

    /** Leaves window full screen if a player of this context's activity is in it; true if one was. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = activityOf(context);
        for (StandardGSYVideoPlayer p : new ArrayList<>(players)) {
            if (activityOf(p.getContext()) == activity && p.backFromWindowFull()) return true;
        }
        return false;
    }

    public static void releaseAllVideos() {
        for (StandardGSYVideoPlayer p : new ArrayList<>(players)) p.release();
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }
}

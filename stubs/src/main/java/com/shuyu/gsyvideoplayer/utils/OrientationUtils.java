// Stand-in for GSYVideoPlayer (not served by any registry): follows the device's rotation sensor.
// While enabled, holding the device sideways turns the activity to landscape and puts the player in
// window full screen; holding it upright brings both back. backToProtVideo turns the activity back
// to portrait.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private final Activity mActivity;
    private final StandardGSYVideoPlayer mPlayer;
    private final OrientationEventListener mListener;
    private boolean mEnable = true, mRotateWithSystem = true, mOnlyRotateLand, mClick;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        mActivity = activity;
        mPlayer = player;
        mListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int degrees) {
                rotate(degrees);
            }
        };
        mListener.enable();
    }

    private void rotate(int degrees) {
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN || mClick) return;
        boolean autoRotate = Settings.System.getInt(mActivity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        if (mRotateWithSystem && !autoRotate) return;
        if ((degrees >= 60 && degrees <= 120) || (degrees >= 240 && degrees <= 300)) {
            mPlayer.startWindowFullscreen();
            // 270 degrees is the usual landscape; 90 the reverse one, unless only one landscape is wanted.
            mActivity.setRequestedOrientation(mOnlyRotateLand || degrees > 180
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (degrees <= 30 || degrees >= 330) {
            mPlayer.backFromWindowFull();
            backToProtVideo();
        }
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
        if (enable) mListener.enable(); else mListener.disable();
    }

    public boolean isEnable() { return mEnable; }

    // rotateWithSystem: rotate only when the system's auto-rotate setting is on. onlyRotateLand: both
    // sideways holds give the same landscape. click: the orientation was set by a click; the sensor
    // leaves it alone.
    public void setRotateWithSystem(boolean rotateWithSystem) { mRotateWithSystem = rotateWithSystem; }
    public void setOnlyRotateLand(boolean onlyRotateLand) { mOnlyRotateLand = onlyRotateLand; }
    public void setClick(boolean click) { mClick = click; }

    /** Turns the activity back to portrait if it was turned to landscape. */
    public void backToProtVideo() {
        int o = mActivity.getRequestedOrientation();
        if (o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void releaseListener() { mListener.disable(); }
}

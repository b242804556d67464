// Stand-in for GSYVideoPlayer (not served by any registry): a video player view that plays a URL
// through android.media.MediaPlayer on a SurfaceView, with a top bar (back, title), a start/pause
// button, a loading spinner, a bottom bar (time, progress, full-screen button), a thin bottom progress
// bar and an optional lock button. Each playback state calls its changeUiTo... method, which sets
// the visibility of those child views; subclasses override them. Tapping the video toggles the
// controls ("Show" / "Clear" forms). The full-screen button moves the view over the activity's
// content in landscape; GSYVideoManager.backFromWindowFull puts it back.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

import java.io.IOException;
import java.util.Locale;

/**
 * Each view owns its own MediaPlayer and builds its controls in code. In the GSYVideoPlayer
 * library, the controls are inflated from an XML layout, and playback runs through a shared player
 * manager whose kernel is picked by the player factory.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    private static final int HIDE_CONTROLS_DELAY_MS = 2500;

    protected ViewGroup mTopContainer, mBottomContainer;
    protected ProgressBar mBottomProgressBar, mLoadingProgressBar, mProgressBar;
    protected ImageView mBackButton, mStartButton, mFullscreenButton, mLockScreen;
    protected TextView mTitleTextView, mCurrentTimeTextView, mTotalTimeTextView;
    protected RelativeLayout mThumbImageViewLayout;
    protected FrameLayout mTextureViewContainer;

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private GSYSampleCallBack mCallBack;
    private String mUrl, mTitle;
    private int mCurrentState = CURRENT_STATE_NORMAL;
    private boolean mIfCurrentIsFullscreen, mShowFullAnimation = true, mRotateWithSystem = true, mOnlyRotateLand,
            mNeedLockFull, mLocked, mControlsShown, mPauseBeforePrepared, mPausedByLifecycle;
    // Where the view sat before window full screen; non-null while in it.
    private ViewGroup mOldParent;
    private int mOldIndex, mOldOrientation;
    private ViewGroup.LayoutParams mOldParams;

    private final Runnable mProgressTask = this::updateProgress;
    private final Runnable mHideControlsTask = () -> {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            mControlsShown = false;
            hideAllWidget();
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        this(context, false);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init();
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context c = getContext();
        setBackgroundColor(Color.BLACK);
        mTextureViewContainer = new FrameLayout(c);
        // The video draws on a SurfaceView here, while the library's default renderer is a
        // TextureView.
        SurfaceView surface = new SurfaceView(c);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
            }
        });
        mTextureViewContainer.addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextureViewContainer.setOnClickListener(v -> toggleControls());
        addView(mTextureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mThumbImageViewLayout = new RelativeLayout(c);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(c);
        top.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = icon(android.R.drawable.ic_menu_revert);
        mTitleTextView = text();
        top.addView(mBackButton);
        top.addView(mTitleTextView);
        mTopContainer = top;
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mStartButton = icon(android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(v -> clickStart());
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLoadingProgressBar = new ProgressBar(c);
        addView(mLoadingProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLockScreen = icon(android.R.drawable.ic_lock_lock);
        mLockScreen.setAlpha(0.5f);
        mLockScreen.setOnClickListener(v -> {
            mLocked = !mLocked;
            mLockScreen.setAlpha(mLocked ? 1f : 0.5f);
            if (mLocked) changeUiToClear(); else showStateUi();
        });
        addView(mLockScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        LinearLayout bottom = new LinearLayout(c);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        mCurrentTimeTextView = text();
        mProgressBar = new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        mTotalTimeTextView = text();
        mFullscreenButton = icon(android.R.drawable.ic_menu_zoom);
        mFullscreenButton.setOnClickListener(v -> {
            if (mOldParent == null) startWindowFullscreen(); else backFromWindowFull();
        });
        bottom.addView(mCurrentTimeTextView);
        bottom.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(mTotalTimeTextView);
        bottom.addView(mFullscreenButton);
        mBottomContainer = bottom;
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mBottomProgressBar = new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
        mBottomProgressBar.setMax(100);
        addView(mBottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        GSYVideoManager.track(this);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    private ImageView icon(int res) {
        ImageView v = new ImageView(getContext());
        v.setImageResource(res);
        return v;
    }

    private TextView text() {
        TextView v = new TextView(getContext());
        v.setTextColor(Color.WHITE);
        v.setPadding(16, 0, 16, 0);
        return v;
    }

    private void updateProgress() {
        if (mMediaPlayer == null || mCurrentState != CURRENT_STATE_PLAYING) return;
        int pos = mMediaPlayer.getCurrentPosition(), dur = mMediaPlayer.getDuration();
        mCurrentTimeTextView.setText(formatTime(pos));
        mTotalTimeTextView.setText(formatTime(dur));
        int percent = dur > 0 ? (int) (pos * 100L / dur) : 0;
        mProgressBar.setProgress(percent);
        mBottomProgressBar.setProgress(percent);
        postDelayed(mProgressTask, 1000);
    }

    private static String formatTime(int ms) {
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * In this stub, cacheWithPlay is ignored and the URL is always played directly, unlike the
     * library, where true routes playback through a local caching proxy.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        release();
        mUrl = url; mTitle = title;
        mTitleTextView.setText(title);
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        release();
        if (mUrl == null) return;
        MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            if (p != mMediaPlayer) return;
            if (mPauseBeforePrepared) {
                mPausedByLifecycle = true;
                setStateAndUi(CURRENT_STATE_PAUSE);
            } else {
                p.start();
                setStateAndUi(CURRENT_STATE_PLAYING);
            }
            if (mCallBack != null) mCallBack.onPrepared(mUrl, mTitle, this);
        });
        mp.setOnCompletionListener(p -> {
            if (p != mMediaPlayer) return;
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
            if (mCallBack != null) mCallBack.onAutoComplete(mUrl, mTitle, this);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mMediaPlayer) playError();
            return true;
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mCurrentState == CURRENT_STATE_PLAYING)
                setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)
                setStateAndUi(CURRENT_STATE_PLAYING);
            return false;
        });
        setStateAndUi(CURRENT_STATE_PREPARING);
        try {
            mp.setDataSource(mUrl);
            if (mSurfaceHolder != null) mp.setDisplay(mSurfaceHolder);
            mp.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            playError();
        }
    }

    private void playError() {
        release();
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mCallBack != null) mCallBack.onPlayError(mUrl, mTitle, this);
    }

    /** Releases the MediaPlayer; the state goes back to normal unless set after. */
    public void release() {
        removeCallbacks(mProgressTask);
        removeCallbacks(mHideControlsTask);
        mPauseBeforePrepared = mPausedByLifecycle = false;
        if (mMediaPlayer != null) {
            MediaPlayer mp = mMediaPlayer;
            mMediaPlayer = null; // listeners of a released player are ignored
            mp.release();
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
    }

    private void clickStart() {
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                mMediaPlayer.pause();
                setStateAndUi(CURRENT_STATE_PAUSE);
                break;
            case CURRENT_STATE_PAUSE:
                if (mMediaPlayer == null) break;
                mPausedByLifecycle = false;
                mMediaPlayer.start();
                setStateAndUi(CURRENT_STATE_PLAYING);
                break;
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_AUTO_COMPLETE:
            case CURRENT_STATE_ERROR:
                startPlayLogic();
                break;
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PREPARING) {
            mPauseBeforePrepared = true;
        } else if (mMediaPlayer != null && (mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)) {
            mMediaPlayer.pause();
            mPausedByLifecycle = true;
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /** Resumes playing only what onVideoPause paused. */
    public void onVideoResume() {
        mPauseBeforePrepared = false;
        if (mMediaPlayer != null && mCurrentState == CURRENT_STATE_PAUSE && mPausedByLifecycle) {
            mPausedByLifecycle = false;
            mMediaPlayer.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public int getCurrentState() { return mCurrentState; }
    public void setVideoAllCallBack(GSYSampleCallBack callBack) { mCallBack = callBack; }
    public ImageView getBackButton() { return mBackButton; }
    public ImageView getFullscreenButton() { return mFullscreenButton; }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RelativeLayout getThumbImageViewLayout() { return mThumbImageViewLayout; }
    public void setShowFullAnimation(boolean show) { mShowFullAnimation = show; }
    public void setRotateWithSystem(boolean rotateWithSystem) { mRotateWithSystem = rotateWithSystem; }
    public void setOnlyRotateLand(boolean onlyRotateLand) { mOnlyRotateLand = onlyRotateLand; }

    /** Shows a lock button while in full screen; locked, taps leave the controls hidden. */
    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
        showStateUi();
    }

    /** Puts the view over its activity's content, in landscape. */
    public void startWindowFullscreen() {
        Activity activity = activityOf(getContext());
        if (activity == null || mOldParent != null || !(getParent() instanceof ViewGroup)) return;
        mOldParent = (ViewGroup) getParent();
        mOldIndex = mOldParent.indexOfChild(this);
        mOldParams = getLayoutParams();
        mOldParent.removeView(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mOldOrientation = activity.getRequestedOrientation();
        boolean autoRotate = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        activity.setRequestedOrientation(mOnlyRotateLand || (mRotateWithSystem && !autoRotate)
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if (mShowFullAnimation) { setAlpha(0f); animate().alpha(1f).setDuration(300).start(); }
        showStateUi();
    }

    /** Leaves window full screen; false when the view was not in it. */
    public boolean backFromWindowFull() {
        if (mOldParent == null) return false;
        ((ViewGroup) getParent()).removeView(this);
        mOldParent.addView(this, Math.min(mOldIndex, mOldParent.getChildCount()), mOldParams);
        mOldParent = null;
        mLocked = false;
        Activity activity = activityOf(getContext());
        if (activity != null) activity.setRequestedOrientation(mOldOrientation);
        showStateUi();
        return true;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    private void setStateAndUi(int state) {
        mCurrentState = state;
        mStartButton.setImageResource(state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PLAYING_BUFFERING_START
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        removeCallbacks(mProgressTask);
        if (state == CURRENT_STATE_PLAYING) post(mProgressTask);
        if (state == CURRENT_STATE_AUTO_COMPLETE) mBottomProgressBar.setProgress(100);
        if (state == CURRENT_STATE_NORMAL) mBottomProgressBar.setProgress(0);
        showStateUi();
    }

    private void showStateUi() {
        removeCallbacks(mHideControlsTask);
        boolean lockable = mNeedLockFull && (mIfCurrentIsFullscreen || mOldParent != null);
        setViewShowState(mLockScreen, lockable ? VISIBLE : GONE);
        if (mLocked && lockable) { changeUiToClear(); return; }
        mControlsShown = true;
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL: changeUiToNormal(); break;
            case CURRENT_STATE_PREPARING: changeUiToPreparingShow(); break;
            case CURRENT_STATE_PLAYING: changeUiToPlayingShow(); break;
            case CURRENT_STATE_PLAYING_BUFFERING_START: changeUiToPlayingBufferingShow(); break;
            case CURRENT_STATE_PAUSE: changeUiToPauseShow(); break;
            case CURRENT_STATE_AUTO_COMPLETE: changeUiToCompleteShow(); break;
            default: changeUiToError(); break;
        }
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)
            postDelayed(mHideControlsTask, HIDE_CONTROLS_DELAY_MS);
    }

    private void toggleControls() {
        if (mLocked) return;
        if (!mControlsShown) { showStateUi(); return; }
        removeCallbacks(mHideControlsTask);
        mControlsShown = false;
        switch (mCurrentState) {
            case CURRENT_STATE_PREPARING: changeUiToPrepareingClear(); break;
            case CURRENT_STATE_PLAYING: changeUiToPlayingClear(); break;
            case CURRENT_STATE_PLAYING_BUFFERING_START: changeUiToPlayingBufferingClear(); break;
            case CURRENT_STATE_PAUSE: changeUiToPauseClear(); break;
            case CURRENT_STATE_AUTO_COMPLETE: changeUiToCompleteClear(); break;
            default: changeUiToClear(); break;
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    // Sets top bar, bottom bar, start button, loading spinner, thumb and bottom progress bar.
    private void show(int top, int bottom, int start, int loading, int thumb, int bottomProgress) {
        setViewShowState(mTopContainer, top);
        setViewShowState(mBottomContainer, bottom);
        setViewShowState(mStartButton, start);
        setViewShowState(mLoadingProgressBar, loading);
        setViewShowState(mThumbImageViewLayout, thumb);
        setViewShowState(mBottomProgressBar, bottomProgress);
    }

    /** Hides every control, keeping the thumb as it is. */
    protected void changeUiToClear() { show(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, mThumbImageViewLayout.getVisibility(), INVISIBLE); }
    protected void changeUiToNormal() { show(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE); }
    protected void changeUiToPreparingShow() { show(VISIBLE, VISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE); }
    protected void changeUiToPrepareingClear() { show(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, VISIBLE); }
    protected void changeUiToPlayingShow() { show(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE); }
    protected void changeUiToPlayingClear() { show(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE); }
    protected void changeUiToPlayingBufferingShow() { show(VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE); }
    protected void changeUiToPlayingBufferingClear() { show(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE); }
    protected void changeUiToPauseShow() { show(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE); }
    protected void changeUiToPauseClear() { show(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE); }
    protected void changeUiToCompleteShow() { show(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE); }
    protected void changeUiToCompleteClear() { show(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, VISIBLE); }
    protected void changeUiToError() { show(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE); }

    /** Hides the bars and the start button after a while of playing; the bottom progress bar shows. */
    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
    }
}

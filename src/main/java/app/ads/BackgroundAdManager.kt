/*
 * Tracks when the app leaves the foreground and, when an activity resumes after a long enough
 * absence, invokes a listener so that an ad can be shown. Departure is recorded in two ways.
 * onActivityStopped sets pendingShow when isAppVisible reports false, and handleAppState sets
 * inBackground for trim-memory levels. Both paths record stopTimeMillis. onActivityResumed
 * consumes either flag, records resumeTimeMillis and compares the gap with intervalMillis.
 * register must run first so that the callbacks fire and application is set.
 */
package app.ads

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Intent
import android.os.Bundle
import app.ads.random.RandomHelper

object BackgroundAdManager : Application.ActivityLifecycleCallbacks {
    private const val TAG = "BackgroundAdManager"
    private lateinit var application: Application

    // 回到前台时展示广告所需的最短后台时长（毫秒）
    private var intervalMillis = 1000 * 15
    private var currentActivity: Activity? = null

    private var onAdShowListener: (() -> Unit)? = null

    const val STATE_IDLE = 0
    const val STATE_FOREGROUND = 1
    val STATE_BACKGROUND = 2
    private var state: Int = STATE_IDLE

    private var pendingShow = false
    private var inBackground = false
    private var stopTimeMillis = 0L
    private var resumeTimeMillis = 0L

    /**
     * The comparison is strictly greater. With a stop at 10,000 ms and a resume at 30,000 ms, the
     * 20,000 ms gap exceeds the default 15,000 ms and the ad shows. A gap of exactly 15,000 ms
     * does not show it.
     */
    private fun shouldShowAd() = (state == STATE_FOREGROUND) && (resumeTimeMillis - stopTimeMillis) > intervalMillis

    fun getCurrentActivity(): Activity? {
        return currentActivity
    }

    /**
     * Must run before handleAppState gets TRIM_MEMORY_COMPLETE, because that reads the lateinit
     * application.
     */
    fun register(application: Application) {
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    fun handleAppState(appState: Int) {
        // UI hidden and background always mean background, and complete checks visibility. Any
        // other level keeps the previous inBackground value.
        when (appState) {
            in arrayOf(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) -> {
                inBackground = true
            }
            ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> {
                inBackground = !RandomHelper.isAppVisible(application)
            }
        }
        if (inBackground) {
            stopTimeMillis = System.currentTimeMillis()
            state = STATE_BACKGROUND
        } else {
            state = STATE_IDLE
        }
    }

    fun setCurrentActivity(activity: Activity?) {
        this.currentActivity = activity
    }

    fun setOnAdShowListener(listener: () -> Unit) {
        onAdShowListener = listener
    }

    fun setIntervalMillis(intervalMillis: Int) {
        this.intervalMillis = intervalMillis
    }

    /**
     * Does nothing when the current activity is already of type T. Otherwise it launches T from
     * the current activity with only_show_ad set to true.
     */
    inline fun <reified T : Activity> showAdActivity() {
        if (getCurrentActivity() !is T) {
            val intent = Intent(getCurrentActivity(), T::class.java)
            intent.putExtra("only_show_ad", true)
            getCurrentActivity()?.startActivity(intent)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * Both flags are cleared before the check, so one return to the foreground makes at most one
     * listener call. A resume without either flag only sets the state to idle.
     */
    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        if (inBackground || pendingShow) {
            inBackground = false
            pendingShow = false
            state = STATE_FOREGROUND
            resumeTimeMillis = System.currentTimeMillis()
            if (shouldShowAd()) {
                onAdShowListener?.invoke()
            }
        } else {
            state = STATE_IDLE
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    /**
     * When isAppVisible reports false, the stop counts as leaving the app and arms pendingShow for
     * the next resume. Otherwise the state goes to idle.
     */
    override fun onActivityStopped(activity: Activity) {
        if (!RandomHelper.isAppVisible(activity)) {
            state = STATE_BACKGROUND
            stopTimeMillis = System.currentTimeMillis()
            pendingShow = true
        } else {
            state = STATE_IDLE
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}

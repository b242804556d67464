/*
 * Tracks which activities are currently resumed. An activity is added on resume and removed on
 * pause or destroy, so the app counts as visible while the set is non-empty. It has to be
 * registered as the Application's lifecycle callbacks before any activity resumes; otherwise the
 * set starts out incomplete.
 */
package app.ads.random

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * 记录处于前台（resumed）的 Activity，在 App 中注册。
 */
object RandomHelper : Application.ActivityLifecycleCallbacks {
    /**
     * Holds strong references to resumed activities. Removing them on pause and on destroy keeps a
     * finished activity from staying in the set.
     */
    private val resumed = mutableSetOf<Activity>()

    /** 应用是否有 Activity 处于前台。 */
    fun isAppVisible(context: Context): Boolean = resumed.isNotEmpty()

    override fun onActivityResumed(activity: Activity) {
        resumed.add(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        resumed.remove(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        resumed.remove(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}

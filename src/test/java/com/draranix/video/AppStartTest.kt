/*
 * Starts the app from its launcher intent against the ApiStubServer and follows it to the main
 * screen. The splash screen must finish within 4 s of looper time and open MainActivity. That
 * intent then builds MainActivity, whose bottom tabs are read at once. The home channel tabs
 * arrive from the network, so the test waits for them. The test prints both lists before asserting
 * the expected titles.
 */
package com.draranix.video

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.draranix.video.ui.activity.MainActivity
import com.draranix.video.ui.activity.SplashActivity
import com.flyco.tablayout.SlidingTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The start: the launcher leads to MainActivity with its four tabs and the home channels. Also the README's start command. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherLeadsToMainScreenWithTabsAndChannels() {
        val server = startApiServer()
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's launcher entry, so this checks that
        // SplashActivity is what the launcher opens.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Only looper time is advanced, so any splash delay up to 4 s passes instantly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = main.findViewById<ViewGroup>(R.id.mBottomNavigationView)
        val tabTitles = (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() }
        val channelTabs = main.findViewById<SlidingTabLayout>(R.id.mCustomSlidingTabLayout)
        // The channel titles come from the server's answer on OkHttp threads, so an immediate read
        // could find zero tabs.
        waitUntil { channelTabs.tabCount > 0 }
        val channels = (0 until channelTabs.tabCount).map { channelTabs.getTitleView(it).text.toString() }
        println("Main screen tabs: ${tabTitles.joinToString(" | ")}")
        println("Home channels: ${channels.joinToString(" | ")}")
        assertEquals(listOf("Home", "TV", "Search", "History"), tabTitles)
        assertEquals(listOf("Featured", "Movies", "Series", "Kids"), channels)
        server.shutdown()
    }
}

package com.draranix.video

import android.os.Looper
import apistub.ApiStubServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds; network answers arrive from OkHttp's threads. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("condition not met in time", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Starts the API stand-in server and points the app at it. */
fun startApiServer(): ApiStubServer = ApiStubServer.start().also {
    System.setProperty("api.base.url", it.baseUrl())
}

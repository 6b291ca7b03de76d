package com.pridenix.echodot

import android.os.Looper
import backend.BackendServer
import com.pridenix.echodot.network.ApiUtils
import java.net.URI
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, as the host does, until done() holds; the backend answers on other threads.
 */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "the app did not get there in 10 s" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

/**
 * The backend stand-in, serving at the app's base URL.
 */
fun startBackend(): BackendServer = BackendServer(URI(ApiUtils.BASE_URL).port).apply { start() }

/*
 * Launches the app end to end under Robolectric against a local backend. It then prints the home
 * screen's tabs and the Commands page's categories.
 */
package com.pridenix.echodot

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridenix.echodot.feature.HomeActivity
import com.pridenix.echodot.feature.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: runs the launcher under Robolectric, the host here, with the backend stand-in serving,
 * and prints what the user then sees: the home screen's tabs and the Commands page's categories.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // Listens on the port of BASE_URL, so the app's requests reach it; the finally block stops
        // it even if a wait fails.
        val backend = startBackend()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            var home: Intent? = null
            // The splash starts home by itself; the wait keeps that Intent so home is built with
            // its extras.
            idleUntil { shadowOf(splash).nextStartedActivity?.also { home = it } != null }
            val activity = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
            val categories = activity.findViewById<RecyclerView>(R.id.rvCategory)
            // idleUntil fails after 10 s, so a backend that returns no categories ends the run
            // here.
            idleUntil { categories.childCount > 0 }

            // Each tab prints its text, in brackets when selected, with two spaces between tabs.
            val tabs = listOf(R.id.tvCommand, R.id.tvTranslate, R.id.tvTextToSpeech, R.id.tvSetting)
                .map { activity.findViewById<TextView>(it) }
                .joinToString("  ") { if (it.isSelected) "[${it.text}]" else "${it.text}" }
            println("Home tabs: $tabs")
            println("Commands page categories:")
            for (i in 0 until categories.childCount) {
                println("  " + categories.getChildAt(i).findViewById<TextView>(R.id.tvCategory).text)
            }
        } finally {
            backend.stop()
        }
    }
}

/*
 * Checks where SplashActivity goes on start and what it stores. With a backend from startBackend,
 * it saves only the languages whose flag mipmap exists and then starts HomeActivity. With no
 * backend, it still starts HomeActivity and saves no language list. launchedFromSplash returns the
 * intent that the splash screen started.
 */
package com.pridenix.echodot.feature.splash

import android.content.Intent
import com.pridenix.echodot.R
import com.pridenix.echodot.feature.HomeActivity
import com.pridenix.echodot.idleUntil
import com.pridenix.echodot.startBackend
import com.pridenix.echodot.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * nextStartedActivity removes the intent it returns, so the helper keeps the first non-null
     * one in next instead of reading it twice. It blocks in idleUntil until the splash screen has
     * started something.
     */
    private fun launchedFromSplash(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        idleUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun savesTheLanguagesThatHaveAFlagThenOpensHome() {
        val backend = startBackend()
        try {
            assertEquals(HomeActivity::class.java.name, launchedFromSplash().component?.className)
        } finally {
            // The backend is stopped in finally so it is shut down even when the assertion fails.
            // The stored list is read after it stops.
            backend.stop()
        }
        val languages = Prefs.getListLanguages(RuntimeEnvironment.getApplication())!!
        // vi is served too, but has no flag_vi mipmap
        assertEquals(listOf("en", "ko", "fr", "de", "ja", "es"), languages.map { it.localized })
        // "ko" is second in the expected order, so index 1 must carry the flag_ko mipmap as its
        // imageId.
        assertEquals(R.mipmap.flag_ko, languages[1].imageId)
    }

    @Test
    fun opensHomeAndSavesNothingWhenTheBackendIsDown() {
        // No startBackend call is made here, so the splash request fails. HomeActivity must still
        // be started.
        assertEquals(HomeActivity::class.java.name, launchedFromSplash().component?.className)
        assertNull(Prefs.getListLanguages(RuntimeEnvironment.getApplication()))
    }
}

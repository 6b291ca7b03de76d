/*
 * Checks the Commands page against a local backend and the Prefs cache: category loading and
 * caching, a category's command list, and each row's play, stop, share and training actions. Tests
 * seed Prefs directly and start the backend only when a request must succeed. They wait with
 * idleUntil or settle because answers arrive on other threads.
 */
package com.pridenix.echodot.feature.command

import android.content.Intent
import android.os.Looper
import android.view.View
import backend.BackendServer
import com.pridenix.echodot.R
import com.pridenix.echodot.app
import com.pridenix.echodot.feature.HomeActivity
import com.pridenix.echodot.feature.command.model.Category
import com.pridenix.echodot.feature.command.model.Command
import com.pridenix.echodot.idleUntil
import com.pridenix.echodot.launchHome
import com.pridenix.echodot.rows
import com.pridenix.echodot.screen
import com.pridenix.echodot.settle
import com.pridenix.echodot.speech
import com.pridenix.echodot.startBackend
import com.pridenix.echodot.tap
import com.pridenix.echodot.texts
import com.pridenix.echodot.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommandsTest {
    /**
     * Stays null in tests that need the backend down; stopBackend then has nothing to stop.
     */
    private var backend: BackendServer? = null

    @After
    fun stopBackend() {
        backend?.stop()
    }

    /** Taps the first category on the Commands page and waits for [count] commands. */
    private fun HomeActivity.openFirstCategory(count: Int): HomeActivity {
        // Rows exist only after the categories are shown, so the tap waits for them.
        idleUntil { rows(R.id.rvCategory).isNotEmpty() }
        rows(R.id.rvCategory)[0].tap(R.id.llCategory)
        // Opening a category adds a fragment tagged fragment_popular; the wait also needs the
        // expected row count, since the commands may load after the fragment appears.
        idleUntil { screen("fragment_popular") != null && rows(R.id.rvPopular).size == count }
        return this
    }

    private fun cacheMusic(vararg commands: Command) {
        Prefs.saveListCategory(app, arrayListOf(Category(1, "Music")))
        // The joke command's fourth argument, 4, differs from the Music category's id 1, and it
        // never shows in Music's lists, so only the opened category's commands are listed.
        Prefs.saveListCommand(app, arrayListOf(*commands, Command(9, "Tell me a joke", "Joke", 4, 1)))
    }

    @Test
    fun listsAndCachesTheBackendsCategoriesThenCachesAllCommands() {
        backend = startBackend()
        val home = launchHome()
        // Commands are cached after the categories, so the wait covers both before anything is
        // checked.
        idleUntil { Prefs.getListCommand(app) != null && home.rows(R.id.rvCategory).size == 4 }

        assertEquals(listOf("Music", "Smart home", "Everyday", "Fun"), home.texts(R.id.rvCategory, R.id.tvCategory))
        assertEquals(4, Prefs.getListCategories(app)?.size)
        // All nine of the backend's commands are cached in one list.
        assertEquals(9, Prefs.getListCommand(app)?.size)
    }

    @Test
    fun showsCachedCategoriesWithoutAskingTheBackend() {
        backend = startBackend()
        // A cached list, even with one category, is used instead of a request.
        Prefs.saveListCategory(app, arrayListOf(Category(7, "Cached")))
        val home = launchHome()
        idleUntil { home.rows(R.id.rvCategory).isNotEmpty() }
        // Gives any request time to arrive before the checks.
        settle()

        assertEquals(listOf("Cached"), home.texts(R.id.rvCategory, R.id.tvCategory))
        // all commands are fetched only after the categories are
        assertNull(Prefs.getListCommand(app))
    }

    @Test
    fun hidesTheSpinnerAndListsNothingWhenTheBackendIsDownAndNothingIsCached() {
        val home = launchHome()
        settle()

        assertEquals(View.GONE, home.findViewById<View>(R.id.progress).visibility)
        assertTrue(home.rows(R.id.rvCategory).isEmpty())
        assertNull(Prefs.getListCategories(app))
    }

    @Test
    fun aCategoryListsItsCachedCommandsSortedByOrderAndBackClosesThem() {
        // Given in the order 3, 1, 2 by their last argument, so the expected list shows the sort.
        cacheMusic(
            Command(1, "Turn up the volume", "Volume", 1, 3),
            Command(2, "Play some music", "Play", 1, 1),
            Command(3, "Skip this song", "", 1, 2)
        )
        val home = launchHome().openFirstCategory(3)

        assertEquals(1, Prefs.getCategoryId(app))
        // Each text is shown after the wake word, with its first letter lowercased.
        assertEquals(
            listOf("Alexa, play some music", "Alexa, skip this song", "Alexa, turn up the volume"),
            home.texts(R.id.rvPopular, R.id.tvContentCommand)
        )
        // an empty title takes no room
        assertEquals(View.GONE, home.rows(R.id.rvPopular)[1].findViewById<View>(R.id.tvTitleCommand).visibility)

        // Captured before back, because back removes the fragment.
        val speech = home.supportFragmentManager.findFragmentByTag("fragment_popular")!!.speech()
        home.screen("fragment_popular")!!.tap(R.id.ivBackArrow)
        idleUntil { home.screen("fragment_popular") == null }
        // Closing the screen must shut the engine down.
        assertTrue(speech.isShutdown)
    }

    @Test
    fun aCommandWithoutTextShowsOnlyTheWakeWord() {
        // An empty text and a null text both give the wake word with nothing after it.
        cacheMusic(Command(1, "", "Empty", 1, 1), Command(2, null, "Missing", 1, 2))
        val home = launchHome().openFirstCategory(2)

        assertEquals(listOf("Alexa, ", "Alexa, "), home.texts(R.id.rvPopular, R.id.tvContentCommand))
    }

    @Test
    fun aCategoryWithoutCachedCommandsGetsThemFromTheBackend() {
        backend = startBackend()
        Prefs.saveListCategory(app, arrayListOf(Category(2, "Smart home")))
        // Category 2 has no cached commands, so these two come from the backend's answer.
        val home = launchHome().openFirstCategory(2)

        assertEquals(
            listOf("Alexa, turn on the lights", "Alexa, set the thermostat to twenty degrees"),
            home.texts(R.id.rvPopular, R.id.tvContentCommand)
        )
    }

    @Test
    fun aCategoryWithoutCachedCommandsStaysEmptyWhenTheBackendIsDown() {
        Prefs.saveListCategory(app, arrayListOf(Category(2, "Smart home")))
        // A count of 0 lets the helper return as soon as the screen is added.
        val home = launchHome().openFirstCategory(0)
        settle()

        assertEquals(View.GONE, home.findViewById<View>(R.id.progressPopular).visibility)
        assertTrue(home.rows(R.id.rvPopular).isEmpty())
    }

    @Test
    fun playSpeaksTheShownTextAndStopHaltsIt() {
        cacheMusic(Command(2, "Play some music", "Play", 1, 1))
        val home = launchHome().openFirstCategory(1)
        val speech = home.supportFragmentManager.findFragmentByTag("fragment_popular")!!.speech()
        val row = home.rows(R.id.rvPopular)[0]

        row.tap(R.id.viewPlay)
        // the button switch is posted before the host's speech runs (and at once ends)
        repeat(2) { shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivStopCommand).visibility)
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.ivPlayCommand).visibility)

        // Stop restores the play button and stops the engine, which still keeps the last spoken
        // text.
        row.tap(R.id.viewStop)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, home.rows(R.id.rvPopular)[0].findViewById<View>(R.id.ivPlayCommand).visibility)
        // The spoken text includes the wake word, unlike the shared text.
        assertEquals("Alexa, play some music", speech.lastSpokenText)
        assertTrue(speech.isStopped)
    }

    @Test
    fun shareSendsTheCommandThroughAChooser() {
        cacheMusic(Command(2, "Play some music", "Play", 1, 1))
        val home = launchHome().openFirstCategory(1)

        home.rows(R.id.rvPopular)[0].tap(R.id.llShare)

        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send Intent, whose text is the bare command without the wake word.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Play some music", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun trainingStoresTheCommandAndOpensTheTrainingScreen() {
        cacheMusic(Command(2, "Play some music", "Play", 1, 1))
        val home = launchHome().openFirstCategory(1)

        // Training stores the bare command text in Prefs and opens a screen tagged
        // fragment_training.
        home.rows(R.id.rvPopular)[0].tap(R.id.llTraining)

        idleUntil { home.screen("fragment_training") != null }
        assertEquals("Play some music", Prefs.getContentTraining(app))
    }
}

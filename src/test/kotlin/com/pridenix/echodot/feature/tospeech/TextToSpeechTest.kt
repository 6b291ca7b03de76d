/*
 * Drives the Text to speech page of HomeActivity and the history screen opened from its header.
 * Stored history is seeded through Prefs before the activity starts, so the page reads it when it
 * opens. openHistory, swipeOpen and the row helpers reach each history row, which offers play,
 * stop, share, training and swipe-to-delete. The header icon offers a clear-all confirmation
 * dialog. The single controller field lets one test recreate the same activity while that dialog
 * is open.
 */
package com.pridenix.echodot.feature.tospeech

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.daimajia.swipe.SwipeLayout
import com.pridenix.echodot.R
import com.pridenix.echodot.app
import com.pridenix.echodot.feature.HomeActivity
import com.pridenix.echodot.idleUntil
import com.pridenix.echodot.rows
import com.pridenix.echodot.screen
import com.pridenix.echodot.speech
import com.pridenix.echodot.tap
import com.pridenix.echodot.texts
import com.pridenix.echodot.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class TextToSpeechTest {

    /**
     * The controller is kept as a field so theClearAllQuestionOutlivesTheScreenBeingRecreated can
     * call recreate on the activity that openHistory set up.
     */
    private val controller = Robolectric.buildActivity(HomeActivity::class.java)

    /**
     * setup brings HomeActivity to resumed, then tapping llTextToSpeech moves the home pager to
     * this page, which is item 2.
     */
    private fun openTextToSpeech(): HomeActivity = controller.setup().get().also { it.window.decorView.tap(R.id.llTextToSpeech) }

    /**
     * first throws if no TextToSpeechFragment is attached, so callers only use it after the page
     * has been opened.
     */
    private fun HomeActivity.page() = supportFragmentManager.fragments.first { it is TextToSpeechFragment }

    private fun HomeActivity.speak(text: String) {
        findViewById<EditText>(R.id.etTextToSpeech).setText(text)
        window.decorView.tap(R.id.llSpeak)
    }

    /** The history opened from the Text to speech page's header, with these texts saved. */
    private fun openHistory(vararg texts: String): HomeActivity {
        // History is saved before setup, so the page starts with these texts.
        Prefs.saveHistoryTextToSpeech(app, arrayListOf(*texts))
        val home = openTextToSpeech()
        home.page().requireView().tap(R.id.ivHistory)
        // The wait covers both the history screen appearing and its list showing one row per saved
        // text. Rows are rendered after the screen is added.
        idleUntil { home.screen("fragment_history") != null && home.rows(R.id.rcHistory).size == texts.size }
        return home
    }

    private fun HomeActivity.historyTexts() = texts(R.id.rcHistory, R.id.tvContentHistory)

    /** Swipes a history row to the left and returns the delete panel that it reveals. */
    private fun HomeActivity.swipeOpen(row: Int): View {
        // The cast fails if a history row's root view is not a SwipeLayout.
        val swipe = rows(R.id.rcHistory)[row] as SwipeLayout
        val y = swipe.height / 2f
        // The touch stays at half the row's height and moves from x=300 to x=150 to x=50, a 250 px
        // drag to the left. That drag opens the row. currentBottomView then holds the revealed
        // panel, and the !! fails if nothing opened.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 50f)
            .forEach { (action, x) -> swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)) }
        return swipe.currentBottomView!!
    }

    @Test
    fun speaksTheTypedTextAndPutsItFirstInTheHistory() {
        Prefs.saveHistoryTextToSpeech(app, arrayListOf("older"))
        val home = openTextToSpeech()
        assertEquals(2, home.findViewById<ViewPager>(R.id.vpHome).currentItem)

        // The surrounding spaces must be trimmed. " Good morning " is spoken as "Good morning" and
        // put ahead of "older" in the stored history.
        home.speak(" Good morning ")

        assertEquals("Good morning", home.page().speech().lastSpokenText)
        assertEquals(listOf("Good morning", "older"), Prefs.getHistoryTextToSpeech(app))
    }

    @Test
    fun blankTextSpeaksAndSavesNothing() {
        val home = openTextToSpeech()
        home.speak("  ")

        assertNull(home.page().speech().lastSpokenText)
        // A blank entry leaves the history key unset, so null is read back, not an empty list.
        assertNull(Prefs.getHistoryTextToSpeech(app))
    }

    @Test
    fun theHeaderOpensTheHistoryOfSpokenTextsAndBackClosesIt() {
        val home = openHistory("first", "second")

        assertEquals(listOf("first", "second"), home.historyTexts())
        // The speech engine is taken before closing, because the fragment is gone afterwards.
        // Closing the screen must shut the engine down.
        val speech = home.supportFragmentManager.findFragmentByTag("fragment_history")!!.speech()
        home.screen("fragment_history")!!.tap(R.id.ivBackArrow)
        idleUntil { home.screen("fragment_history") == null }
        assertTrue(speech.isShutdown)
    }

    @Test
    fun playSpeaksARowAndStopHaltsIt() {
        val home = openHistory("first", "second")
        val speech = home.supportFragmentManager.findFragmentByTag("fragment_history")!!.speech()
        // Row 1 holds "second", the second text saved.
        val row = home.rows(R.id.rcHistory)[1]

        row.tap(R.id.viewPlay)
        // the button switch is posted before the host's speech runs (and at once ends)
        repeat(2) { shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivStopHistory).visibility)
        assertEquals("second", speech.lastSpokenText)

        row.tap(R.id.ivStopHistory)
        // Idling runs the posted work from the stop tap. The row is then looked up again before
        // checking that the play icon is back.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(speech.isStopped)
        assertEquals(View.VISIBLE, home.rows(R.id.rcHistory)[1].findViewById<View>(R.id.ivPlayHistory).visibility)
    }

    @Test
    fun shareSendsARowThroughAChooser() {
        val home = openHistory("first")
        home.rows(R.id.rcHistory)[0].tap(R.id.llShareHistory)

        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent in EXTRA_INTENT, and the row's text travels in that
        // inner intent's EXTRA_TEXT.
        assertEquals("first", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun trainingChecksSpeechAgainstTheHistoryText() {
        // The microphone permission is granted so the training screen can create a recognizer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A different training text is saved first. The lowercase result "turn on the lights" is
        // then marked correct, which matches the row's text and not "Play some music". This shows
        // the row's text is what gets checked.
        Prefs.saveContentTraining(app, "Play some music")
        val home = openHistory("Turn on the lights")
        home.rows(R.id.rcHistory)[0].tap(R.id.llTraining)
        idleUntil { home.screen("fragment_training") != null && ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
        assertEquals("Turn on the lights", Prefs.getContentTrainingHistory(app))

        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("turn on the lights"))
        })
        assertEquals(View.VISIBLE, home.screen("fragment_training")!!.findViewById<View>(R.id.ivCorrect).visibility)
    }

    @Test
    fun swipingARowRevealsDeleteWhichRemovesItFromTheListAndStorage() {
        val home = openHistory("first", "second", "third")
        // Row 1 is "second". Deleting it must leave "first" and "third" both on screen and in
        // Prefs.
        val delete = home.swipeOpen(1)
        assertEquals(View.VISIBLE, delete.visibility)

        delete.performClick()
        idleUntil { home.rows(R.id.rcHistory).size == 2 }

        assertEquals(listOf("first", "third"), home.historyTexts())
        assertEquals(listOf("first", "third"), Prefs.getHistoryTextToSpeech(app))
    }

    @Test
    fun playWorksAfterARowAboveTheLastPlayedOneOrThatRowItselfIsDeleted() {
        val home = openHistory("first", "second", "third")
        val speech = home.supportFragmentManager.findFragmentByTag("fragment_history")!!.speech()
        home.rows(R.id.rcHistory)[2].tap(R.id.viewPlay)
        home.rows(R.id.rcHistory)[2].tap(R.id.ivStopHistory)
        home.swipeOpen(0).performClick()
        idleUntil { home.rows(R.id.rcHistory).size == 2 }

        home.rows(R.id.rcHistory)[0].tap(R.id.viewPlay)
        assertEquals("second", speech.lastSpokenText)

        home.rows(R.id.rcHistory)[1].tap(R.id.viewPlay)
        home.swipeOpen(1).performClick()
        idleUntil { home.rows(R.id.rcHistory).size == 1 }
        home.rows(R.id.rcHistory)[0].tap(R.id.viewPlay)
        assertEquals("second", speech.lastSpokenText)
    }

    @Test
    fun theDeleteIconAsksThenClearsAllOnOkAndKeepsAllOnCancel() {
        val home = openHistory("first", "second")
        val history = home.screen("fragment_history")!!
        // Each call opens the clear-all dialog from the header icon, taps the given button and
        // waits until the dialog has left the fragment manager.
        fun confirm(button: Int) {
            history.tap(R.id.ivActionRight)
            idleUntil { home.supportFragmentManager.fragments.any { it is RemoveHistoryDialog } }
            home.supportFragmentManager.fragments.first { it is RemoveHistoryDialog }.requireView().tap(button)
            idleUntil { home.supportFragmentManager.fragments.none { it is RemoveHistoryDialog } }
        }

        confirm(R.id.tvCancel)
        assertEquals(listOf("first", "second"), home.historyTexts())

        confirm(R.id.tvOk)
        idleUntil { home.rows(R.id.rcHistory).isEmpty() }
        // After OK the history is stored as an empty list, unlike the null left when nothing was
        // ever saved.
        assertEquals(emptyList<String>(), Prefs.getHistoryTextToSpeech(app))
    }

    @Test
    fun theClearAllQuestionOutlivesTheScreenBeingRecreated() {
        val home = openHistory("first")
        home.screen("fragment_history")!!.tap(R.id.ivActionRight)
        idleUntil { home.supportFragmentManager.fragments.any { it is RemoveHistoryDialog } }

        // recreate destroys and rebuilds the activity. The dialog must come back in the new
        // activity's fragment manager, and its OK must still close it.
        val recreated = controller.recreate().get()
        idleUntil { recreated.supportFragmentManager.fragments.any { it is RemoveHistoryDialog } }
        recreated.supportFragmentManager.fragments.first { it is RemoveHistoryDialog }.requireView().tap(R.id.tvOk)
        idleUntil { recreated.supportFragmentManager.fragments.none { it is RemoveHistoryDialog } }
    }
}

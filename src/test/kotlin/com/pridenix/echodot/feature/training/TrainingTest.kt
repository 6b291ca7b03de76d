/*
 * Drives the training screen opened from a command on the Commands page. The screen listens
 * through a SpeechRecognizer, shows the best guess and marks it correct or wrong. Marking is
 * correct only when over 80 percent of the compared words match by position, with the wake word
 * and punctuation ignored. Errors, the stop button and changing tab end the listening, and without
 * RECORD_AUDIO no recognizer is created. The shared controller lets a test pause and resume the
 * same activity.
 */
package com.pridenix.echodot.feature.training

import android.Manifest
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.TextView
import com.pridenix.echodot.R
import com.pridenix.echodot.app
import com.pridenix.echodot.feature.HomeActivity
import com.pridenix.echodot.feature.command.model.Category
import com.pridenix.echodot.feature.command.model.Command
import com.pridenix.echodot.idleUntil
import com.pridenix.echodot.rows
import com.pridenix.echodot.screen
import com.pridenix.echodot.settle
import com.pridenix.echodot.tap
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
class TrainingTest {

    private val controller = Robolectric.buildActivity(HomeActivity::class.java)

    /** Opens training for a command, "Turn on the lights" unless told, from the Commands page. */
    private fun openTraining(command: String = "Turn on the lights"): View {
        // A category and a command are saved before setup, so the Commands page has one category
        // row and one popular row to open.
        Prefs.saveListCategory(app, arrayListOf(Category(2, "Smart home")))
        Prefs.saveListCommand(app, arrayListOf(Command(4, command, "Lights", 2, 1)))
        val home: HomeActivity = controller.setup().get()
        idleUntil { home.rows(R.id.rvCategory).isNotEmpty() }
        home.rows(R.id.rvCategory)[0].tap(R.id.llCategory)
        idleUntil { home.rows(R.id.rvPopular).isNotEmpty() }
        home.rows(R.id.rvPopular)[0].tap(R.id.llTraining)
        idleUntil { home.screen("fragment_training") != null }
        return home.screen("fragment_training")!!
    }

    /** Waits for a new recognizer to listen, then hands it what the user said, best guess first. */
    private fun say(training: View, vararg words: String, after: SpeechRecognizer? = null) {
        // The identity check with after makes the helper wait for a fresh recognizer, not the one
        // that already gave results. Without it, a later case could feed results to a finished
        // recognizer.
        idleUntil { ShadowSpeechRecognizer.getLatestSpeechRecognizer().let { it != null && it !== after } }
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // The stop button being shown is how the screen tells the user it is listening when
        // results arrive.
        assertEquals(View.VISIBLE, training.findViewById<View>(R.id.llStopRecord).visibility)
        recognizer.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*words))
        })
    }

    private fun View.isMarkedCorrect(): Boolean {
        val correct = findViewById<View>(R.id.ivCorrect).visibility == View.VISIBLE
        // Exactly one of the correct and wrong icons must be visible, so every call also checks
        // that the two agree.
        assertEquals(correct, findViewById<View>(R.id.ivWrong).visibility != View.VISIBLE)
        return correct
    }

    @Test
    fun listensShowsTheTranscriptAndMarksItThenStartAndStopSwitch() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val training = openTraining()

        // No start tap is needed first, because opening training with the permission already
        // starts listening.
        say(training, "Alexa, turn on the lights")
        assertEquals("Alexa, turn on the lights", training.findViewById<TextView>(R.id.tvContentSpeech).text.toString())
        assertTrue(training.isMarkedCorrect())
        assertEquals(View.VISIBLE, training.findViewById<View>(R.id.llStartRecord).visibility)

        val first = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        // Start must create a new recognizer. Stop must then destroy it and bring the start button
        // back.
        training.tap(R.id.llStartRecord)
        idleUntil { ShadowSpeechRecognizer.getLatestSpeechRecognizer() !== first }
        assertEquals(View.VISIBLE, training.findViewById<View>(R.id.llStopRecord).visibility)
        training.tap(R.id.llStopRecord)
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed)
        assertEquals(View.VISIBLE, training.findViewById<View>(R.id.llStartRecord).visibility)
    }

    @Test
    fun marksOverEightyPercentOfTheWordsMatchingByPosition() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val training = openTraining()
        val cases = listOf(
            "Alexa, turn on the light" to false, // 4 of 5 words: 80 is not over 80
            "Alexa, lights on the turn" to false, // the words match by position only
            "Alexa, turn on" to true, // only as many words as the shorter text has are compared
            "turn on the lights!" to true // without the wake word, against the text as stored
        )
        // The first case uses the recognizer started on open. Each later case taps start and
        // passes the old recognizer as after, so results go to the new one.
        cases.forEachIndexed { i, (words, correct) ->
            val before = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
            if (i > 0) training.tap(R.id.llStartRecord)
            say(training, words, after = if (i > 0) before else null)
            assertEquals(words, correct, training.isMarkedCorrect())
        }
    }

    @Test
    fun aCommandSaidExactlyIsCorrectWhateverItsPunctuation() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The stored command ends with "?", and the spoken form has none.
        val training = openTraining("Is the door locked?")

        say(training, "Alexa is the door locked") // recognizers give no punctuation
        assertTrue(training.isMarkedCorrect())
    }

    @Test
    fun onlyTheBestOfSeveralGuessesIsShownAndChecked() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val training = openTraining()

        // Two guesses are delivered. Only the first is shown and marked, even though the second,
        // "light", would fail the 80 percent rule.
        say(training, "Alexa turn on the lights", "Alexa turn on the light")
        assertEquals("Alexa turn on the lights", training.findViewById<TextView>(R.id.tvContentSpeech).text.toString())
        assertTrue(training.isMarkedCorrect())
    }

    @Test
    fun anErrorSuchAsATimeoutEndsTheListening() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val training = openTraining()
        idleUntil { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

        // A timeout error must destroy the recognizer, bring back the start button and hide the
        // waiting text.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        assertTrue(recognizer.isDestroyed)
        assertEquals(View.VISIBLE, training.findViewById<View>(R.id.llStartRecord).visibility)
        assertEquals(View.GONE, training.findViewById<View>(R.id.tvWaitingYourSpeech).visibility)
    }

    @Test
    fun afterTheAppWasInTheBackgroundChangingTabStillStopsTheListening() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val training = openTraining()
        idleUntil { ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null }
        // The activity goes through the background and back before listening starts again.
        // Changing to the Translate tab must still destroy the new recognizer.
        controller.pause().stop().restart().resume()

        val before = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        training.tap(R.id.llStartRecord)
        idleUntil { ShadowSpeechRecognizer.getLatestSpeechRecognizer() !== before }
        controller.get().window.decorView.tap(R.id.llTranslate)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed)
        assertEquals(View.VISIBLE, training.findViewById<View>(R.id.llStartRecord).visibility)
    }

    @Test
    fun recordsNothingWithoutTheMicrophonePermission() {
        val training = openTraining()
        training.tap(R.id.llStartRecord)
        // settle lets pending work finish. Without the permission, the start tap must leave no
        // recognizer and keep the start button shown.
        settle()

        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        assertEquals(View.VISIBLE, training.findViewById<View>(R.id.llStartRecord).visibility)
    }
}

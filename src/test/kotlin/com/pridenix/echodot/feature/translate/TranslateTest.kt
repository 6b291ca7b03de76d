/*
 * Drives the Translate page of HomeActivity. Before each test, four languages with flags are saved
 * through Prefs, and a backend is started only by the tests that need one and stopped after each
 * test. It covers sending text and the saved result list, the no-connection dialog and other
 * errors, how rows are shown, the from and to language pickers and their checked rows, the switch
 * button, and EventBus unregistration when the page is destroyed.
 */
package com.pridenix.echodot.feature.translate

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.pridenix.echodot.R
import com.pridenix.echodot.app
import com.pridenix.echodot.feature.HomeActivity
import com.pridenix.echodot.idleUntil
import com.pridenix.echodot.launchHome
import com.pridenix.echodot.model.LanguageModel
import com.pridenix.echodot.model.Translate
import com.pridenix.echodot.rows
import com.pridenix.echodot.settle
import com.pridenix.echodot.speech
import com.pridenix.echodot.startBackend
import com.pridenix.echodot.tap
import com.pridenix.echodot.texts
import com.pridenix.echodot.util.Prefs
import java.util.Locale
import org.junit.After
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TranslateTest {
    /**
     * Only tests that call startBackend set this field, so stopBackend has nothing to stop in the
     * others.
     */
    private var backend: BackendServer? = null

    @Before
    fun saveLanguages() {
        val flags = mapOf("en" to R.mipmap.flag_en, "ko" to R.mipmap.flag_ko, "fr" to R.mipmap.flag_fr, "ja" to R.mipmap.flag_ja)
        val titles = mapOf("en" to "English", "ko" to "Korean", "fr" to "French", "ja" to "Japanese")
        // Titles and flags are looked up by the same code. Saved in map order, the list holds en,
        // ko, fr, ja.
        Prefs.saveListLanguages(app, ArrayList(flags.map { (code, flag) -> LanguageModel(0, code, titles[code], code, flag) }))
    }

    @After
    fun stopBackend() {
        backend?.stop()
    }

    /**
     * The llTranslate tap moves the home pager to item 1.
     */
    private fun openTranslate(): HomeActivity = launchHome().also { it.window.decorView.tap(R.id.llTranslate) }

    private fun HomeActivity.send(text: String) {
        findViewById<EditText>(R.id.etTranslate).setText(text)
        window.decorView.tap(R.id.llSend)
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun HomeActivity.chooseLanguage(title: String) {
        // The row is picked by where its title appears in the list. An unknown title gives index
        // -1 and throws.
        rows(R.id.rvChooseLanguage)[texts(R.id.rvChooseLanguage, R.id.tvLanguage).indexOf(title)].tap(R.id.llLanguage)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A language counts as checked when its row shows the ivSelected icon.
     */
    private fun HomeActivity.checkedLanguages() = rows(R.id.rvChooseLanguage)
        .filter { it.findViewById<View>(R.id.ivSelected).visibility == View.VISIBLE }
        .map { it.findViewById<TextView>(R.id.tvLanguage).text.toString() }

    @Test
    fun sendsTheTextAndListsItsTranslationFirstAndKeepsIt() {
        backend = startBackend()
        val home = openTranslate()
        assertEquals(1, home.findViewById<ViewPager>(R.id.vpHome).currentItem)

        home.findViewById<EditText>(R.id.etTranslate).setText("안녕하세요 친구")
        // The counter counts characters. "안녕하세요 친구" is 5 syllables, 1 space and 2 syllables, which
        // is 8 of the 100 allowed.
        assertEquals("8/100", home.text(R.id.tvCounter))
        home.window.decorView.tap(R.id.llSend)
        idleUntil { home.rows(R.id.rvTranslate).size == 1 }
        home.send("오늘 날씨")
        idleUntil { home.rows(R.id.rvTranslate).size == 2 }

        // The newest translation is listed first, and each row keeps its source text in
        // tvContentBefore.
        assertEquals(listOf("today weather", "hello friend"), home.texts(R.id.rvTranslate, R.id.tvContentTranslate))
        assertEquals(listOf("오늘 날씨", "안녕하세요 친구"), home.texts(R.id.rvTranslate, R.id.tvContentBefore))
        assertEquals("", home.text(R.id.etTranslate))

        // A second launch has to read both rows back from storage.
        val reopened = openTranslate()
        idleUntil { reopened.rows(R.id.rvTranslate).size == 2 }
        assertEquals(listOf("today weather", "hello friend"), reopened.texts(R.id.rvTranslate, R.id.tvContentTranslate))
    }

    @Test
    fun tappingARowSpeaksItsTranslationInTheTargetLanguage() {
        // The fifth argument "en" is what the tap must use as the speech locale when it speaks
        // "hello".
        Prefs.saveListTranslate(app, arrayListOf(Translate("bonjour", "hello", "fr-en", null, "en")))
        val home = openTranslate()
        idleUntil { home.rows(R.id.rvTranslate).size == 1 }
        val speech = home.supportFragmentManager.fragments.first { it is TranslateFragment }.speech()

        home.rows(R.id.rvTranslate)[0].tap(R.id.clTranslate)

        assertEquals("hello", speech.lastSpokenText)
        assertEquals(Locale("en"), speech.currentLanguage)
    }

    @Test
    fun blankTextSendsNothing() {
        val home = openTranslate()
        home.send("   ")
        // settle runs pending work. A blank entry must show no dialog and add no row.
        settle()

        assertNull(home.supportFragmentManager.fragments.firstOrNull { it is NoConnectionDialog })
        assertTrue(home.rows(R.id.rvTranslate).isEmpty())
    }

    @Test
    fun anUnreachableBackendShowsTheNoConnectionDialog() {
        // No backend is started, so sending fails. The input is still cleared and no row is added.
        val home = openTranslate()
        home.send("안녕하세요")
        idleUntil { home.supportFragmentManager.fragments.any { it is NoConnectionDialog } }

        assertEquals("", home.text(R.id.etTranslate))
        assertTrue(home.rows(R.id.rvTranslate).isEmpty())
        val dialog = home.supportFragmentManager.fragments.first { it is NoConnectionDialog } as NoConnectionDialog
        dialog.requireView().tap(R.id.viewVertical)
        idleUntil { home.supportFragmentManager.fragments.none { it is NoConnectionDialog } }
    }

    @Test
    fun anotherErrorListsTheOriginalText() {
        backend = startBackend()
        Prefs.saveTranslateTo(app, "xx") // the backend knows no such language
        val home = openTranslate()
        home.send("안녕하세요")
        idleUntil { home.rows(R.id.rvTranslate).size == 1 }

        // For other errors, the original text is shown in the translation column and stored with a
        // null translateText.
        assertEquals(listOf("안녕하세요"), home.texts(R.id.rvTranslate, R.id.tvContentTranslate))
        assertNull(Prefs.getListTranslate(app)!![0].translateText)
    }

    @Test
    fun rowsUnescapeApostrophesAndShowTheTextWhenTheTranslationIsEmpty() {
        Prefs.saveListTranslate(
            app, arrayListOf(Translate("c'est", "it&#39;s"), Translate("rien", ""))
        )
        val home = openTranslate()
        idleUntil { home.rows(R.id.rvTranslate).size == 2 }

        assertEquals(listOf("it's", "rien"), home.texts(R.id.rvTranslate, R.id.tvContentTranslate))
    }

    @Test
    fun choosingTheFromLanguageSavesAndShowsIt() {
        val home = openTranslate()
        // By default the from side is Korean and the to side is English.
        assertEquals("Korean", home.text(R.id.tvTranslateFrom))
        home.window.decorView.tap(R.id.tvTranslateFrom)
        idleUntil { home.rows(R.id.rvChooseLanguage).size == 4 }

        // The picker lists English, French, Japanese and Korean, which is not the en, ko, fr, ja
        // order the languages were saved in.
        assertEquals(listOf("English", "French", "Japanese", "Korean"), home.texts(R.id.rvChooseLanguage, R.id.tvLanguage))
        assertEquals(listOf("Korean"), home.checkedLanguages())

        home.chooseLanguage("French")
        assertEquals("fr", Prefs.getTranslateFrom(app))
        assertEquals("French", home.text(R.id.tvTranslateFrom))
        assertEquals("English", home.text(R.id.tvTranslateTo))
    }

    @Test
    fun aSavedLanguageMissingFromTheListIsCheckedNowhereAndAnotherCanBeChosen() {
        // "vi" is not among the four saved languages, so no picker row may be checked until one is
        // chosen.
        Prefs.saveTranslateFrom(app, "vi")
        val home = openTranslate()
        home.window.decorView.tap(R.id.tvTranslateFrom)
        idleUntil { home.rows(R.id.rvChooseLanguage).size == 4 }
        assertEquals(emptyList<String>(), home.checkedLanguages())

        home.chooseLanguage("French")
        assertEquals(listOf("French"), home.checkedLanguages())
        assertEquals("fr", Prefs.getTranslateFrom(app))
        assertEquals("French", home.text(R.id.tvTranslateFrom))
    }

    @Test
    fun aClosedTranslatePageNoLongerTakesLanguageChanges() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val page = controller.get().supportFragmentManager.fragments.first { it is TranslateFragment }
        // The page is kept before destroy, so it can be checked that destroying the activity
        // removed it from the default EventBus.
        controller.pause().stop().destroy()

        assertFalse(EventBus.getDefault().isRegistered(page))
    }

    @Test
    fun choosingTheToLanguageChangesOnlyThatSide() {
        val home = openTranslate()
        // ivArrowDownRight opens the picker for the to side, where English is checked.
        home.window.decorView.tap(R.id.ivArrowDownRight)
        idleUntil { home.rows(R.id.rvChooseLanguage).size == 4 }
        assertEquals(listOf("English"), home.checkedLanguages())

        home.chooseLanguage("Japanese")
        assertEquals(listOf("Japanese"), home.checkedLanguages())
        assertEquals("ja", Prefs.getTranslateTo(app))
        assertEquals("ko", Prefs.getTranslateFrom(app))
        assertEquals("Japanese", home.text(R.id.tvTranslateTo))
        assertEquals("Korean", home.text(R.id.tvTranslateFrom))
    }

    @Test
    fun switchSwapsTheLanguagesForTheNextTranslation() {
        backend = startBackend()
        val home = openTranslate()
        // After the switch, English is the source and Korean is the target. The next translation
        // must be stored with "ko" as its voiceTranslate.
        home.window.decorView.tap(R.id.ivSwitch)

        assertEquals("English", home.text(R.id.tvTranslateFrom))
        assertEquals("Korean", home.text(R.id.tvTranslateTo))
        home.send("hello friend")
        idleUntil { home.rows(R.id.rvTranslate).size == 1 }
        assertEquals(listOf("안녕하세요 친구"), home.texts(R.id.rvTranslate, R.id.tvContentTranslate))
        assertEquals("ko", Prefs.getListTranslate(app)!![0].voiceTranslate)
    }
}

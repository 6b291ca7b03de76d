/*
 * Checks the home screen: tab selection, whether swiping turns pages, one banner per page after a
 * trip to the background, and the rating dialog's three buttons.
 */
package com.pridenix.echodot.feature

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.pridenix.echodot.R
import com.pridenix.echodot.app
import com.pridenix.echodot.feature.command.view.CommandFragment
import com.pridenix.echodot.feature.home.RatedDialog
import com.pridenix.echodot.feature.home.adapter.HomeAdapter
import com.pridenix.echodot.feature.settings.SettingsFragment
import com.pridenix.echodot.feature.tospeech.TextToSpeechFragment
import com.pridenix.echodot.feature.translate.TranslateFragment
import com.pridenix.echodot.idleUntil
import com.pridenix.echodot.launchHome
import com.pridenix.echodot.tap
import com.pridenix.echodot.util.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Each tab's row, icon and label ids in page order, paired with the fragment its page must
     * hold.
     */
    private val tabs = listOf(
        Triple(R.id.llCommand, R.id.ivCommand, R.id.tvCommand) to CommandFragment::class.java,
        Triple(R.id.llTranslate, R.id.ivTranslate, R.id.tvTranslate) to TranslateFragment::class.java,
        Triple(R.id.llTextToSpeech, R.id.ivTextToSpeech, R.id.tvTextToSpeech) to TextToSpeechFragment::class.java,
        Triple(R.id.llSetting, R.id.ivSetting, R.id.tvSetting) to SettingsFragment::class.java
    )

    /**
     * Null once the dialog is dismissed, because it is then removed from the fragment manager.
     */
    private fun HomeActivity.ratedDialog() = supportFragmentManager.fragments.firstOrNull { it is RatedDialog } as RatedDialog?

    @Test
    fun eachTabShowsItsPageAndMarksOnlyItself() {
        val home = launchHome()
        val pager = home.findViewById<ViewPager>(R.id.vpHome)
        // page is the tab's index, which must equal the pager's current item after the tap.
        tabs.forEachIndexed { page, (views, fragment) ->
            home.window.decorView.tap(views.first)

            assertEquals(page, pager.currentItem)
            assertEquals(fragment, (pager.adapter as HomeAdapter).getItem(page).javaClass)
            // All tabs are checked after each tap: the icon and label are selected only for the
            // tapped tab.
            tabs.forEach { (other, _) ->
                val selected = other == views
                assertEquals(selected, home.findViewById<ImageView>(other.second).isSelected)
                assertEquals(selected, home.findViewById<TextView>(other.third).isSelected)
            }
        }
    }

    @Test
    fun swipingDoesNotChangeThePage() {
        val home = launchHome()
        val pager = home.findViewById<ViewPager>(R.id.vpHome)
        var time = 0L
        // A drag from x 300 to 10 in one-millisecond steps, which a pager that swipes would take
        // as a fling to the next page.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 20f, MotionEvent.ACTION_UP to 10f)
            .forEach { (action, x) -> pager.dispatchTouchEvent(MotionEvent.obtain(0, time++, action, x, 100f, 0)) }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0, pager.currentItem)
    }

    @Test
    fun eachPageKeepsOneBannerWhenTheAppComesBackFromTheBackground() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Pausing, stopping, restarting and resuming stands for the trip to the background and
        // back.
        controller.pause().stop().restart().resume()

        // Each fragment view with a banner container is counted; there must be four such views
        // with one child each.
        val banners = controller.get().supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<FrameLayout>(R.id.adViewContainer) }
        assertEquals(List(4) { 1 }, banners.map { it.childCount })
    }

    @Test
    fun rateOpensTheStorePageAndTheDialogIsNotShownAgain() {
        val home = launchHome()
        // The rating dialog appears on launch while Prefs.getRated is false.
        home.ratedDialog()!!.requireView().tap(R.id.tvRate)

        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store page is addressed by the app's package name.
        assertEquals(Uri.parse("market://details?id=com.pridenix.echodot"), store.data)
        assertTrue(Prefs.getRated(app))
        // Dismissal may be posted, so the wait lets the main looper run.
        idleUntil { home.ratedDialog() == null }
        // A new launch reads the stored flag and skips the dialog.
        assertNull(launchHome().ratedDialog())
    }

    @Test
    fun remindLaterAndNoThanksCloseTheDialogUntilTheNextStart() {
        listOf(R.id.tvRemindLater, R.id.tvNoThank).forEach { button ->
            val home = launchHome()
            home.ratedDialog()!!.requireView().tap(button)

            idleUntil { home.ratedDialog() == null }
            assertFalse(Prefs.getRated(app))
            assertNull(shadowOf(home).nextStartedActivity)
        }
        // Neither button stores the flag, so the next launch shows the dialog again.
        assertTrue(launchHome().ratedDialog() != null)
    }
}

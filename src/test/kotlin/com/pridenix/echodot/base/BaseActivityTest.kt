/*
 * Checks BaseActivity's shared behavior through a SplashActivity: the error and message dialogs,
 * the loading dialog's end with the activity, and the hasUpdate gate on startActivity.
 */
package com.pridenix.echodot.base

import android.content.Intent
import android.widget.TextView
import com.pridenix.echodot.R
import com.pridenix.echodot.feature.HomeActivity
import com.pridenix.echodot.feature.splash.SplashActivity
import com.pridenix.echodot.settle
import com.pridenix.echodot.view.DialogMessage
import com.pridenix.echodot.view.LoadingProgress
import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    /**
     * Each test gets its own fresh activity, because JUnit creates a new instance of the class for
     * each test.
     */
    private val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
    private val activity: SplashActivity = controller.get()

    private fun shownMessage(): String {
        // Only the latest dialog is checked, so each step reads the dialog it has just caused.
        val dialog = ShadowDialog.getLatestDialog() as DialogMessage
        assertTrue(dialog.isShowing)
        return dialog.findViewById<TextView>(R.id.tvMessage).text.toString()
    }

    @Test
    fun showErrorShowsTheMessageOfAnHttpErrorBodyElseError() {
        // An HTTP error body with a message field is shown as that text.
        val body = ResponseBody.create(MediaType.get("application/json"), """{"message":"unknown language xx"}""")
        activity.showError(HttpException(Response.error<Any>(400, body)))
        assertEquals("unknown language xx", shownMessage())

        // A failure that is not HTTP falls back to the text Error.
        activity.showError(IOException("timeout"))
        assertEquals("Error", shownMessage())

        // an error body that is empty, not JSON or without a message
        listOf("", "Bad Gateway", """{"error":"bad"}""").forEach {
            // The case text is the assertion message, so a failure names the body that caused it.
            activity.showError(HttpException(Response.error<Any>(502, ResponseBody.create(null, it))))
            assertEquals(it, "Error", shownMessage())
        }
    }

    @Test
    fun successAndPermissionDialogsShowTheirText() {
        activity.showDialogSuccess("Saved")
        assertEquals("Saved", shownMessage())

        activity.showDialogPermission("The microphone is needed")
        assertEquals("The microphone is needed", shownMessage())
    }

    @Test
    fun theLoadingDialogIsDismissedWhenTheActivityIsDestroyed() {
        // The field is private to BaseActivity, so it is read by reflection; renaming it breaks
        // this test.
        val loading = BaseActivity::class.java.getDeclaredField("loadingProgress")
            .apply { isAccessible = true }.get(activity) as LoadingProgress
        loading.show()

        // Driving the lifecycle through to destroy must close a dialog left showing.
        controller.pause().stop().destroy()

        assertFalse(loading.isShowing)
    }

    @Test
    fun launchesAreDroppedWhileTheGateIsOneAndReopenOnResume() {
        // No backend runs here, so the splash gives up and launches home, which leaves hasUpdate
        // at 2.
        settle() // the splash's own launch of home, once the backend is found down
        assertNotNull(shadowOf(activity).nextStartedActivity)
        assertEquals(2.toByte(), activity.hasUpdate)

        // A value of 1 blocks launches: the Intent is dropped and no start is recorded.
        activity.hasUpdate = 1
        activity.startActivity(Intent(activity, HomeActivity::class.java))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Resuming resets the gate to 0; the next launch then goes through and sets it to 2.
        controller.pause().resume()
        assertEquals(0.toByte(), activity.hasUpdate)
        activity.startActivity(Intent(activity, HomeActivity::class.java))
        assertNotNull(shadowOf(activity).nextStartedActivity)
        assertEquals(2.toByte(), activity.hasUpdate)
    }
}

package com.pridenix.echodot

import android.app.Application
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pridenix.echodot.feature.HomeActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

val app: Application get() = RuntimeEnvironment.getApplication()

fun launchHome(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

/** The rows of a list as laid out on the screen. */
fun FragmentActivity.rows(list: Int): List<View> {
    val recycler = findViewById<RecyclerView?>(list) ?: return emptyList()
    return (0 until recycler.childCount).map { recycler.getChildAt(it) }
}

fun FragmentActivity.texts(list: Int, text: Int): List<String> =
    rows(list).map { it.findViewById<TextView>(text).text.toString() }

/** The view of a fragment that the app added by tag. */
fun FragmentActivity.screen(tag: String): View? = supportFragmentManager.findFragmentByTag(tag)?.view

/** Lets the backend's answers, if any, arrive and run for a while. */
fun settle() {
    repeat(20) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** What the host recorded of the speech of a screen's TextToSpeech. */
fun Fragment.speech(): ShadowTextToSpeech =
    shadowOf(javaClass.getDeclaredField("textToSpeech").apply { isAccessible = true }.get(this) as TextToSpeech)

fun View.tap(id: Int) {
    findViewById<View>(id).performClick()
}

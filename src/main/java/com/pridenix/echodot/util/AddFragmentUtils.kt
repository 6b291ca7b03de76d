package com.pridenix.echodot.util

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Adds a fragment over a container of the host activity, on the back stack so back removes it.
 */
class AddFragmentUtils private constructor() {

    fun addFragmentWithAnim(context: Context, fragment: Fragment, tag: String, containerId: Int) {
        (context as FragmentActivity).supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.slide_out_right
            )
            .add(containerId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    companion object {
        @JvmField
        val instance = AddFragmentUtils()

        fun getInstance() = instance
    }
}

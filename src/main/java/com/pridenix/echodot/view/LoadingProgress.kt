package com.pridenix.echodot.view

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * A spinner that the user cannot cancel; only the host dismisses it.
 */
class LoadingProgress(context: Context) : Dialog(context) {

    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }

    fun forceDismiss() {
        if (isShowing) dismiss()
    }
}

/*
 * Shows the connection dialog layout and closes it when the viewVertical view is tapped.
 */
package com.pridenix.echodot.feature.translate

import android.view.View
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseDialogFragment

class NoConnectionDialog : BaseDialogFragment() {
    override fun getLayout(): Int = R.layout.dialog_connection

    override fun initialize() {
        requireView().findViewById<View>(R.id.viewVertical)?.setOnClickListener {
            this.dismiss()
        }
    }
}

/*
 * Shows a rating prompt with three actions. Rate opens the app's store page through a market URI
 * and records in Prefs that the user rated. Remind Later and No Thanks only close the dialog and
 * record nothing.
 */
package com.pridenix.echodot.feature.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseDialogFragment
import com.pridenix.echodot.util.Prefs

class RatedDialog : BaseDialogFragment() {

    /**
     * Names the layout whose tvRate, tvRemindLater and tvNoThank views initialize looks up; a view
     * that is missing leaves its action without a listener.
     */
    protected override fun getLayout(): Int = R.layout.dialog_rated

    override fun initialize() {

        requireView().findViewById<TextView?>(R.id.tvRate)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                // A device with no app for the market scheme raises ActivityNotFoundException,
                // which is only logged, and the rated flag is saved either way.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.pridenix.echodot")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                Prefs.saveRated(requireContext(), true)
                dismiss()
            }
        })

        requireView().findViewById<TextView?>(R.id.tvRemindLater)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        requireView().findViewById<TextView?>(R.id.tvNoThank)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })
    }

}

package com.pridenix.echodot.feature.tospeech

import android.view.View
import android.widget.TextView

import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseDialogFragment

/**
 * Two-button confirmation; only OK calls the listener back, cancel just closes. A dialog that the
 * system restored has no listener, so there OK just closes too.
 */
class RemoveHistoryDialog : BaseDialogFragment {
    private var mListener: ClickOkDialog? = null

    // The system re-creates a restored dialog through this one, without a listener.
    constructor() : super()

    constructor(mListener: ClickOkDialog) : super() {
        this.mListener = mListener
    }

    override fun initialize() {
        // The !! requires the fragment view to exist; this throws if called before it is created.
        view!!.findViewById<TextView>(R.id.tvCancel)?.run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
        }
        view!!.findViewById<TextView>(R.id.tvOk)?.run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Dismisses first, so onClickOk runs while the dialog is already closing.
                    dismiss()
                    mListener?.onClickOk()
                }
            })
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_2_button
    }

    interface ClickOkDialog {
        fun onClickOk()
    }
}

/*
 * A plain dialog that sets its layout in onCreate, fills the message view with the given text and
 * closes on OK.
 */
package com.pridenix.echodot.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.pridenix.echodot.R

/**
 * Shows one message with an OK button that closes it.
 */
class DialogMessage(context: Context, private val message: String) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_message)
        // Set in onCreate rather than the constructor, because the views exist only after
        // setContentView.
        findViewById<TextView>(R.id.tvMessage)?.text = message
        findViewById<TextView>(R.id.tvOk)?.setOnClickListener { dismiss() }
    }
}

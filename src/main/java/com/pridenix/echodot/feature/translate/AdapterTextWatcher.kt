/*
 * Updates a character counter in the fragment's view after each edit.
 */
package com.pridenix.echodot.feature.translate

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pridenix.echodot.R

/**
 * Keeps the fragment's counter at the typed length out of MAX_LENGTH, such as "12/100".
 */
class AdapterTextWatcher(private val fragment: Fragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // The view is looked up on each call, so nothing happens once the fragment's view is gone;
        // a null Editable counts as 0.
        fragment.view?.findViewById<TextView>(R.id.tvCounter)?.text = "${s?.length ?: 0}/$MAX_LENGTH"
    }

    companion object {
        /**
         * Used here only in the counter's text.
         */
        const val MAX_LENGTH = 100
    }
}

/*
 * Gives dialog fragments a fixed setup order: the subclass's layout id is inflated first, then
 * initialize() runs once the fragment holds that view.
 */
package com.pridenix.echodot.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Inflates getLayout() as the dialog's content, then calls initialize() once the view exists.
 */
abstract class BaseDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, because the fragment manager adds the returned view itself.
        return inflater.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
    }

    protected abstract fun getLayout(): Int

    protected abstract fun initialize()
}

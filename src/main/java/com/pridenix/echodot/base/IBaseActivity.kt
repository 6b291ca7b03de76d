/*
 * Declares the dialog and loading calls a host activity provides; BaseFragment casts its context
 * to this type to reach them.
 */
package com.pridenix.echodot.base

import com.pridenix.echodot.view.DialogMessage
import java.io.IOException

interface IBaseActivity {
    fun showDialogError(msg: String): DialogMessage
    @Throws(IOException::class)
    fun showError(throwable: Throwable)
    fun forceDismissLoading()
    fun showDialogSuccess(msg: String): DialogMessage
    fun showDialogPermission(msg: String)
}

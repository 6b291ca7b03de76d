/*
 * Gives activities a presenter built by the subclass in onCreate, a loading indicator, and message
 * dialogs for errors and successes. The presenter's subscriptions are cleared when the activity is
 * destroyed. The hasUpdate flag gates startActivity: a launch sets it to 2, and onResume resets it
 * to 0.
 */
package com.pridenix.echodot.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonParser
import com.pridenix.echodot.view.DialogMessage
import com.pridenix.echodot.view.LoadingProgress
import java.io.IOException
import retrofit2.HttpException

abstract class BaseActivity<BP : BasePresenter> : AppCompatActivity(), IBaseActivity {

    /**
     * Null until onCreate asks the subclass for it through getPresenter.
     */
    protected var mPresenter: BP? = null
    private var loadingProgress: LoadingProgress? = null
    var hasUpdate: Byte = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = getPresenter()
        loadingProgress = LoadingProgress(this)
    }

    override fun onDestroy() {
        // The loading indicator is dismissed only while it is showing. Any exception is printed
        // rather than rethrown, so super.onDestroy still runs.
        try {
            loadingProgress?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
        // Disposes the presenter's Rx subscriptions once the activity is destroyed.
        this.mPresenter?.onCleared()
    }

    override fun showDialogError(msg: String): DialogMessage {
        val dialogError = DialogMessage(this, msg)
        dialogError.show()
        return dialogError
    }

    @Throws(IOException::class)
    override fun showError(throwable: Throwable) {
        var message = "Error"
        // Only an HttpException's error body is read, and its JSON "message" replaces the generic
        // "Error" text; a body that is empty, not JSON or without a message keeps "Error".
        if (throwable is HttpException) {
            val body = throwable.response()?.errorBody()
            val responseBody = body?.string()
            message = try {
                JsonParser().parse(responseBody)
                    .asJsonObject["message"]
                    .asString
            } catch (e: Exception) {
                message
            }
        }
        showDialogError(message)
    }

    override fun forceDismissLoading() {
        // Throws if called before onCreate has created the loading indicator.
        loadingProgress!!.forceDismiss()
    }

    override fun showDialogSuccess(msg: String): DialogMessage {
        val dialogInfo = DialogMessage(this, msg)
        dialogInfo.show()
        return dialogInfo
    }

    override fun onResume() {
        super.onResume()
        hasUpdate = 0
    }

    override fun startActivity(intent: Intent) {
        // While hasUpdate is 1, the launch is dropped silently; the values 0 and 2 both let it
        // through.
        if (hasUpdate == 1.toByte()) return
        super.startActivity(intent)
        hasUpdate = 2.toByte()
    }

    override fun showDialogPermission(msg: String) {
        // Permission messages reuse the success dialog.
        showDialogSuccess(msg)
    }

    protected abstract fun getPresenter() : BP


}

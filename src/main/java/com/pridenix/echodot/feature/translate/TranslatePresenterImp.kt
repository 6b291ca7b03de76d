/*
 * Posts the text and target language as a multipart form to the translation API. The call runs on
 * an IO thread and the results reach the view on the main thread. The loading indicator opens on
 * subscribe and closes on both success and error.
 */
package com.pridenix.echodot.feature.translate

import android.content.Context

import com.pridenix.echodot.base.BasePresenter
import com.pridenix.echodot.model.Translate
import com.pridenix.echodot.network.ApiUtils
import com.pridenix.echodot.util.Prefs

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.ConnectException

import okhttp3.MultipartBody

class TranslatePresenterImp(private val mContext: Context, private val view: TranslateView?) : BasePresenter(), TranslatePresenter {
    override fun translate(text: String, lang: String) {
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("text", text)
                .addFormDataPart("lang", lang)
                .build()
        // Registered through addDisposable so the base presenter holds the subscription.
        addDisposable(ApiUtils.getApiService().translate(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.showLoading() }
                .doFinally { view?.dismissLoading() }
                .subscribe({ translate ->
                    translate.currentText = text
                    // The voice language comes from stored preferences, not from the lang
                    // argument.
                    translate.voiceTranslate = Prefs.getTranslateTo(mContext)
                    view?.updateViewTranslate(translate)
                }, { e ->
                    if (e is ConnectException) {
                        // Only a ConnectException reports a connection error, while other failures
                        // still pass the input text back.
                        view?.errorConnection()
                    } else {
                        // Fall back to showing the original text without a translation
                        val translate = Translate()
                        translate.currentText = text
                        view?.updateViewTranslate(translate)
                    }
                }))
    }
}

/*
 * Fetches one category's commands and hands them to a nullable PopularView, requesting on the io
 * scheduler and observing on the main thread.
 */
package com.pridenix.echodot.feature.command.presenter

import android.content.Context

import com.pridenix.echodot.base.BasePresenter
import com.pridenix.echodot.feature.command.view.PopularView
import com.pridenix.echodot.network.ApiUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PopularPresenterImp(private val mContext: Context,
                          private val popularView: PopularView?) : BasePresenter(), PopularPresenter {

    override fun getCommands(idCategory: Int) {
        // idCategory goes straight to getCommands and is reused in the error handler.
        addDisposable(ApiUtils.getApiService().getCommands(idCategory)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { popularView?.showLoading() }
                .subscribe({ result ->
                    result?.let {
                        popularView?.showCommands(it)
                    }
                }, { error ->
                    popularView?.dismissLoading()
                    // On error, loading is dismissed first, then the id of the category that
                    // failed is reported back to the view.
                    popularView?.errorWhenGetCommand(idCategory)
                }))
    }

}

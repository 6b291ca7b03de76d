/*
 * Fetches categories and commands from the ApiUtils API service and reports the outcome to a
 * nullable CommandView. Each call runs its request on the io scheduler and delivers results on the
 * main thread. It calls showLoading when the subscription starts and dismissLoading when it ends.
 * Each subscription is handed to BasePresenter's addDisposable.
 */
package com.pridenix.echodot.feature.command.presenter

import android.content.Context

import com.pridenix.echodot.base.BasePresenter
import com.pridenix.echodot.feature.command.model.Category
import com.pridenix.echodot.feature.command.view.CommandView
import com.pridenix.echodot.network.ApiUtils
import com.pridenix.echodot.util.Prefs

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class CommandPresenterImp(private val mContext: Context,
                          private val commandView: CommandView?) : BasePresenter(), CommandPresenter {

    override fun getCategories() {
        // doFinally runs after success, error or disposal, so loading is dismissed in each case;
        // errors reach showError with their message.
        addDisposable(ApiUtils.getApiService().getCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { commandView?.showLoading() }
                .doFinally { commandView?.dismissLoading() }
                .subscribe({ result ->
                    result?.let { commandView?.showCategories(it as ArrayList<Category>) }
                }, { error ->
                    commandView?.showError(error.message)
                }))
    }

    override fun getAllCommand() {
        // Passes null as the category id, and stores the returned list through
        // Prefs.saveListCommand rather than showing it on the view.
        addDisposable(ApiUtils.getApiService().getCommands(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { commandView?.showLoading() }
                .doFinally { commandView?.dismissLoading() }
                .subscribe({ result ->
                    result?.let { Prefs.saveListCommand(mContext, it) }
                }, { error -> commandView?.showError(error.message) }))
    }

}

/*
 * Collects RxJava subscriptions in one lazily created CompositeDisposable, so onCleared can
 * dispose all of them at once.
 */
package com.pridenix.echodot.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter {

    private var compositeDisposables: CompositeDisposable? = null

    protected fun addDisposable(disposable: Disposable) {
        if (compositeDisposables == null)
            compositeDisposables = CompositeDisposable()
        compositeDisposables?.add(disposable)
    }

    fun onCleared() {
        // Once disposed, a CompositeDisposable also disposes anything added to it later right
        // away.
        compositeDisposables?.dispose()
    }
}

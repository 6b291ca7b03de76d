/*
 * Callbacks the splash presenter invokes around and after loading languages.
 */
package com.pridenix.echodot.feature.splash

interface SplashView {

    fun getLanguageDone(isDone: Boolean)
    fun showLoading()
    fun dismissLoading()

}

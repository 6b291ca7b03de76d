/*
 * Declares the one call that starts loading the language list.
 */
package com.pridenix.echodot.feature.splash

interface SplashPresenter {
    fun getLanguage()
}

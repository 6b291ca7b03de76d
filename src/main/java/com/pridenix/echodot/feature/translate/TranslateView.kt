/*
 * Callbacks the translate presenter uses for loading state, results and connection failures.
 */
package com.pridenix.echodot.feature.translate

import com.pridenix.echodot.model.Translate

interface TranslateView {
    fun showLoading()
    fun dismissLoading()
    fun updateViewTranslate(content: Translate)
    fun errorConnection()
}

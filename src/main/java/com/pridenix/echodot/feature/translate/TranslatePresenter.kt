/*
 * Declares the translate call, which takes the text and a language string.
 */
package com.pridenix.echodot.feature.translate

interface TranslatePresenter {
    fun translate(text: String, lang: String)
}

/*
 * Declares no operations; it only names the presenter type that the language screen uses.
 */
package com.pridenix.echodot.feature.translate

interface ChooseLanguagePresenter {

}

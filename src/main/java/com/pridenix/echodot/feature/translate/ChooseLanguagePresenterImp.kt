/*
 * Adds nothing to BasePresenter and gives ChooseLanguageFragment a concrete presenter type.
 */
package com.pridenix.echodot.feature.translate

import com.pridenix.echodot.base.BasePresenter

class ChooseLanguagePresenterImp : BasePresenter(), ChooseLanguagePresenter {
}

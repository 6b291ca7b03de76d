/*
 * Joins BasePresenter and SettingPresenter while adding no behaviour of its own.
 */
package com.pridenix.echodot.feature.settings

import com.pridenix.echodot.base.BasePresenter

class SettingPresenterImp : BasePresenter(), SettingPresenter {
}

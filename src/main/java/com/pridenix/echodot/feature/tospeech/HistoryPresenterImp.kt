/*
 * Implements HistoryPresenter, adding no members beyond what BasePresenter provides.
 */
package com.pridenix.echodot.feature.tospeech

import com.pridenix.echodot.base.BasePresenter

class HistoryPresenterImp : BasePresenter(), HistoryPresenter {
}

package com.pridenix.echodot.feature.tospeech

import com.pridenix.echodot.base.BasePresenter

/**
 * Presenter returned by TextToSpeechFragment.getPresenter; adds nothing to BasePresenter.
 */
class TextToSpeechPresenterImp : BasePresenter()

/*
 * Training presenter: adds nothing to BasePresenter beyond the empty TrainingPresenter contract.
 */
package com.pridenix.echodot.feature.training

import com.pridenix.echodot.base.BasePresenter

class TrainingPresenterImp : BasePresenter(), TrainingPresenter

/*
 * Training presenter contract; it declares no methods.
 */
package com.pridenix.echodot.feature.training

interface TrainingPresenter {
}

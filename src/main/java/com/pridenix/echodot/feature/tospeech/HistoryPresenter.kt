/*
 * Marker contract for the history presenter; it declares no methods.
 */
package com.pridenix.echodot.feature.tospeech

interface HistoryPresenter {
}

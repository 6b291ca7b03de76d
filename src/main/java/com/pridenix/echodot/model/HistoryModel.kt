/*
 * Text entry with a mutable flag for whether it is playing.
 */
package com.pridenix.echodot.model

data class HistoryModel(
    var content: String? = null,
    var isPlay: Boolean = false
)

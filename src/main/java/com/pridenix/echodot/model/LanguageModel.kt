/*
 * Language entry parsed by Gson, where voiceLocalized maps from voice_localized and imageId and
 * isChoose stay mutable.
 */
package com.pridenix.echodot.model

import com.google.gson.annotations.SerializedName

data class LanguageModel (
    val id: Int? = null,
    val localized: String? = null,
    val title: String? = null,
    @SerializedName("voice_localized")
    val voiceLocalized: String? = null,
    var imageId: Int? = null,
    var isChoose: Boolean = false
)

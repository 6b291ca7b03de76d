/*
 * Translation response where JSON text maps to translateText, and the presenter sets the mutable
 * currentText and voiceTranslate.
 */
package com.pridenix.echodot.model

import com.google.gson.annotations.SerializedName

data class Translate(
    var currentText: String? = null,
    @SerializedName("text")
    val translateText: String? = null,
    val lang: String? = null,
    val error: Int? = null,
    var voiceTranslate: String? = null
)

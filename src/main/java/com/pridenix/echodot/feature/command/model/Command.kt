/*
 * Data holder for one command, deserialized by Gson.
 */
package com.pridenix.echodot.feature.command.model

import com.google.gson.annotations.SerializedName

/**
 * categoryId reads the JSON key category_id; isPlay is mutable and starts false.
 */
data class Command(val id: Int? = null,
                   val text: String? = null,
                   val title: String? = null,
                   @SerializedName("category_id") val categoryId: Int? = null,
                   val order: Int? = null,
                   var isPlay: Boolean = false)

/*
 * Nullable data holder for one category, with every field defaulting to null.
 */
package com.pridenix.echodot.feature.command.model

data class Category(val id: Int? = null,
                    val name: String? = null,
                    val image: String? = null,
                    val order: Int? = null)

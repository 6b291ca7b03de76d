/*
 * Callbacks a presenter uses to report loading state, loaded categories or an error to the
 * category screen.
 */
package com.pridenix.echodot.feature.command.view

import com.pridenix.echodot.feature.command.model.Category

interface CommandView {
    fun showLoading()
    fun dismissLoading()
    fun showCategories(categories: ArrayList<Category>)
    fun showError(error: String?)
}

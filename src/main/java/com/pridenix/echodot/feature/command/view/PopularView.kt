/*
 * Callbacks a presenter uses to report loading state, errors, loaded commands, and failed category
 * loads.
 */
package com.pridenix.echodot.feature.command.view

import com.pridenix.echodot.feature.command.model.Command

interface PopularView {
    fun showLoading()
    fun dismissLoading()
    fun showError(error: String)
    fun showCommands(commands: ArrayList<Command>)
    fun errorWhenGetCommand(id: Int)
}

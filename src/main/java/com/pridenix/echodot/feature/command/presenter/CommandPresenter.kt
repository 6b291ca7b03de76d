/*
 * Contract for loading categories and the full command list.
 */
package com.pridenix.echodot.feature.command.presenter

interface CommandPresenter {

    fun getCategories()

    fun getAllCommand()

}

/*
 * Contract for loading the commands of one category by its id.
 */
package com.pridenix.echodot.feature.command.presenter

interface PopularPresenter {

    fun getCommands(idCategory: Int)

}

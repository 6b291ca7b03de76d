/*
 * Declares no members; it is an empty contract for settings.
 */
package com.pridenix.echodot.feature.settings

interface SettingPresenter {
}

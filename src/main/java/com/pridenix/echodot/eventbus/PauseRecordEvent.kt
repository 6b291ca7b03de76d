/*
 * Marker event with no data, posted on the EventBus whenever the home page view updates.
 */
package com.pridenix.echodot.eventbus

class PauseRecordEvent

/*
 * Empty class with no fields or methods, usable only as a type marker.
 */
package com.pridenix.echodot.eventbus

class UpdateTranslate

/*
 * Shorthands that set a view's visibility; gone() also frees the view's layout space.
 */
package com.pridenix.echodot.extensions

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

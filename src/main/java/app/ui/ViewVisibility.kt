/*
 * Visibility setters over AndroidX core flags: show and visible make visible, gone frees the
 * space, invisible keeps it.
 */
package app.ui

import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

/** Visibility helpers of the app's screens. */
fun View.show() {
    isVisible = true
}

fun View.visible() {
    isVisible = true
}

fun View.gone() {
    isGone = true
}

fun View.invisible() {
    isInvisible = true
}

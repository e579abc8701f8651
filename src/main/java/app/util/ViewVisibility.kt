package app.util

import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

/** Visibility helpers of the list rows: show = visible, hide = invisible (keeps its space), collapse = gone. */
fun View.show() {
    isVisible = true
}

fun View.hide() {
    isInvisible = true
}

fun View.collapse() {
    isGone = true
}

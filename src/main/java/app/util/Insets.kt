package app.util

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment

/**
 * A main page draws under the status bar: its root view takes the status-bar inset as top
 * padding, so its toolbar stays below the bar.
 */
fun applyInsets(fragment: Fragment, view: View) {
    val top = view.paddingTop
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        if (fragment.view != null) v.updatePadding(top = top + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
        insets
    }
    ViewCompat.requestApplyInsets(view)
}

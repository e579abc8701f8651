package com.google.android.material.navigation

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.zalnotix.tvguide.MainActivity

/**
 * The drawer listener of MainActivity (owner, any kind but 0): closing the drawer hides the keyboard.
 * Kind 0, NavigationView's own listener (Material internals), is left to the library.
 */
class DrawerKeyboardListener(val owner: KeyEvent.Callback, val kind: Int) : DrawerLayout.DrawerListener {
    override fun onDrawerSlide(view: View, f: Float) {
    }

    override fun onDrawerStateChanged(newState: Int) {
    }

    override fun onDrawerOpened(view: View) {
    }

    /**
     * With no window token, the keyboard is left as it is.
     */
    override fun onDrawerClosed(view: View) {
        when (kind) {
            0 -> {
            }
            else -> {
                // Hides the soft keyboard of the host activity
                view.windowToken?.let { windowToken ->
                    ((owner as MainActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                        ?.hideSoftInputFromWindow(windowToken, 0)
                }
            }
        }
    }

    private fun d(view: View, f: Float) {
    }
}

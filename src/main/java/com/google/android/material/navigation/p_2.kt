package com.google.android.material.navigation

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.fragment.app.u_2
import com.zalnotix.tvguide.MainActivity

/**
 * The value of a picks the behaviour: 0 expects b to be a NavigationView, any other value expects
 * b to be a MainActivity.
 */
class p_2(val b: KeyEvent.Callback, val a: Int) : z0.c_2 {
    override fun c(view: View, f: Float) {
    }

    override fun a(view: View) {
        when (a) {
            0 -> {
                val navigationView = b as NavigationView
                if (view == navigationView) {
                    val t = navigationView.t
                    // Reacts only when the reported view is the NavigationView itself, and the
                    // work is posted to the view's queue instead of running inline.
                    view.post(u_2(6, t))
                }
            }
        }
    }

    /**
     * With no window token, the keyboard is left as it is.
     */
    override fun b(view: View) {
        when (a) {
            0 -> {
                val navigationView = b as NavigationView
                if (view == navigationView) {
                    val t = navigationView.t
                    val callback = t.c as y5.c_2?
                    if (callback != null) {
                        callback.c(t.e as FrameLayout)
                    }
                }
            }
            else -> {
                // Hides the soft keyboard of the host activity
                view.windowToken?.let { windowToken ->
                    ((b as MainActivity).getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                        ?.hideSoftInputFromWindow(windowToken, 0)
                }
            }
        }
    }

    private fun d(view: View, f: Float) {
    }
}

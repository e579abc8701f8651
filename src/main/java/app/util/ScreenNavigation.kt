package app.util

import android.content.Context
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.appbar.MaterialToolbar
import obvirel.TVGuide.R

/**
 * Leaves a screen: a page of the navigation graph goes up in its NavController; a screen added
 * by a fragment transaction (the overlay screens in fullscreen_container) is removed.
 */
fun navigateUp(fragment: Fragment) {
    if (fragment.parentFragment is NavHostFragment) {
        fragment.findNavController().navigateUp()
    } else if (!fragment.parentFragmentManager.isStateSaved) {
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commit()
    }
}

/** Hides the soft keyboard shown for the window of [token]. */
fun Fragment.hideKeyboard(token: IBinder?) {
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.hideSoftInputFromWindow(token, 0)
}

/** The same screen helpers, called as members (from Kotlin and Java). */
object CoroutineRunner {
    @JvmStatic fun navigateUp(fragment: Fragment) = app.util.navigateUp(fragment)

    /** Closes an edit screen without saving. */
    @JvmStatic fun finish(fragment: Fragment) = app.util.navigateUp(fragment)

    /** Closes an edit screen (the discard button of its confirm dialog). */
    @JvmStatic fun close(fragment: Fragment) = app.util.navigateUp(fragment)

    @JvmStatic fun hideKeyboard(fragment: Fragment, token: IBinder?) = fragment.hideKeyboard(token)

    /** Gives the screen's toolbar, when its layout has one, a back arrow that goes up. */
    @JvmStatic fun setup(fragment: Fragment, view: View) {
        view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)?.let {
            it.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
            it.setNavigationOnClickListener { app.util.navigateUp(fragment) }
        }
    }

    /** The same toolbar setup, under the name the settings sub-screens call. */
    @JvmStatic fun setupView(fragment: Fragment, view: View) = setup(fragment, view)

    /** Opens the destination of navigation action [actionId] (an action of the page hosting [fragment]). */
    @JvmStatic fun navigate(actionId: Int, fragment: Fragment) = fragment.findNavController().navigate(actionId)

    /** Wires the screen's toolbar back arrow, when its layout has one. */
    @JvmStatic fun attach(fragment: Fragment, view: View) {
        view.findViewById<MaterialToolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            app.util.navigateUp(fragment)
        }
    }
}

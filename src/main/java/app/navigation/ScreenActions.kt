package app.navigation

import androidx.fragment.app.Fragment
import app.util.navigateUp

/** Closes this screen (an overlay screen is removed, a graph page goes up): app.util.navigateUp. */
fun Fragment.close() = navigateUp(this)

/** The same, under the name the tags screens import. */
fun Fragment.navigateBack() = navigateUp(this)

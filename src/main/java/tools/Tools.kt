package tools

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.util.navigateUp

/** Screen helpers of the toolbar menus (CallbackDispatcher). */
object Tools {
    /** Follows the navigation graph's action [actionId] from the page [fragment]. */
    @JvmStatic
    fun navigate(actionId: Int, fragment: Fragment) {
        fragment.findNavController().navigate(actionId)
    }

    /** Closes the screen [fragment] (an overlay screen is removed, a graph page goes up). */
    @JvmStatic
    fun closeFragment(fragment: Fragment) {
        navigateUp(fragment)
    }
}

package app.di

import android.view.MenuItem
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import com.google.android.material.navigation.NavigationBarView

class NavigationItemListener(private val navController: NavController, private val kind: Int) :
    NavigationBarView.OnItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Kind 0 reports every item as handled; other kinds return X's own result.
        return when (kind) {
            0 -> {
                selectPage(item, navController)
                true
            }
            else -> selectPage(item, navController)
        }
    }
}

/**
 * Opens the page of a bottom-navigation item: one copy of each page on the back stack, above the
 * start page, the page's saved state restored. False when the graph has no such page.
 */
private fun selectPage(item: MenuItem, navController: NavController): Boolean {
    val graph = navController.graph
    if (graph.findNode(item.itemId) == null) return false
    val options = NavOptions.Builder().setLaunchSingleTop(true).setRestoreState(true)
        .setPopUpTo(graph.startDestinationId, false, true).build()
    return try {
        navController.navigate(item.itemId, null, options)
        true
    } catch (e: IllegalArgumentException) {
        false
    }
}

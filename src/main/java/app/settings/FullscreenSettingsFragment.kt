/*
 * Hosts a nested settings navigation graph and routes back presses through it. onViewCreated
 * caches the child NavHostFragment's controller, and navigateBack pops that controller, recreating
 * the activity once nothing is left to pop.
 */
package app.settings

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import obvirel.TVGuide.R
import app.permission.BaseViewModelFragment

class FullscreenSettingsFragment : BaseViewModelFragment(R.layout.fragment_settings_fullscreen) {
    
    /**
     * Set only in onViewCreated; calling navigateBack before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var navController: NavController
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navHost = childFragmentManager.findFragmentById(R.id.settings_nav_host_fragment) as NavHostFragment
        navController = navHost.navController
    }
    
    override fun navigateBack() {
        if (!navController.popBackStack()) {
            androidx.core.app.ActivityCompat.recreate(requireActivity())
        }
    }
}

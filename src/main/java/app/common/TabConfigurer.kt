package app.common

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import obvirel.TVGuide.R

/**
 * The tab-title strategy of the two-tab pagers (the app part of the R8 bundle app.init.InitCallbacks,
 * whose other parts are Yandex SDK internals and stay out of the build): position 0 is "my", every
 * other position "all", whatever the kind.
 */
class TabConfigurer(@Suppress("unused") private val kind: Int) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.setText(if (position == 0) R.string.my_tab else R.string.all_tab)
    }
}

/*
 * Shows tabs over a swipeable pager whose pages come from TabsPagerAdapter created with 1.
 * TabLayoutMediator keeps tabs and pages in step and names each tab by its position. The tab
 * listener is added when the view is created and removed when it is destroyed, so it never stays
 * on an old view's tab layout. Back navigation closes the screen through the parent
 * DetailsMainFragment and does nothing under any other parent.
 */
package app.programs

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.details.DetailsMainFragment
import app.permission.BaseViewModelFragment
import app.tags.TabsPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import obvirel.TVGuide.R

class RepeatFragment : BaseViewModelFragment(R.layout.fragment_repeat) {

    lateinit var viewPager2: ViewPager2
    lateinit var tabLayout: TabLayout

    /**
     * All three callbacks are empty, so selecting a tab does nothing beyond what the mediator
     * does.
     */
    val pageChangeListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {}

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // tabLayout is set in onViewCreated, so this requires that the view was created first.
        tabLayout.removeOnTabSelectedListener(pageChangeListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewPager2 = view.findViewById(R.id.view_pager)
        viewPager2.adapter = TabsPagerAdapter(this, 1)
        viewPager2.setUserInputEnabled(true)

        tabLayout = view.findViewById(R.id.tab_layout)
        val tabLayoutMediator = TabLayoutMediator(
            tabLayout,
            viewPager2,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                tab.text = when (position) {
                    0 -> "This channel"
                    1 -> "All channels"
                    2 -> "Repeat"
                    3 -> "Range"
                    4 -> "Suggestions"
                    else -> ""
                }
            }
        )
        tabLayoutMediator.attach()

        tabLayout.addOnTabSelectedListener(pageChangeListener)
    }

    override fun navigateBack() {
        parentFragment
            ?.let { it as? DetailsMainFragment }
            ?.closeDetails(this)
    }
}

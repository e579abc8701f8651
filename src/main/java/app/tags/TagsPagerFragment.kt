/*
 * Hosts a ViewPager2 of tag pages with a tab strip linked to it by TabLayoutMediator.
 */
package app.tags

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.common.TabConfigurer
import app.navigation.navigateBack
import app.permission.BaseViewModelFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import obvirel.TVGuide.R

class TagsPagerFragment : BaseViewModelFragment(R.layout.fragment_tags_channels) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ViewPager2>(R.id.view_pager).apply {
            adapter = TagsPagerAdapter(this@TagsPagerFragment, 0)
            // Swiping is disabled, so pages change only through the tabs.
            isUserInputEnabled = false
        }.also { viewPager ->
            TabLayoutMediator(
                    view.findViewById<TabLayout>(R.id.tab_layout),
                    viewPager,
                    TabConfigurer(19)
            ).attach()
        }
    }


    /**
     * Back presses are handed to the navigateBack helper from app.navigation.
     */
    fun onBackPressed() {
        navigateBack()
    }

}

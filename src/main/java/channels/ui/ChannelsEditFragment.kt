/*
 * Runs the channel editor screen. It sends toolbar menu clicks and search text changes to dispatch
 * callbacks on this fragment. It shows a two-page pager whose tabs are linked through
 * TabLayoutMediator and observes the view model's search results while the view exists. A back
 * press first closes an open search view and clears the query; only a closed search view lets the
 * screen navigate up.
 */
package channels.ui

import app.channels.CallbackDispatcher
import app.channels.DispatchLambda2
import app.common.TabConfigurer
import app.details.ObserverAdapter
import app.permission.BaseViewModelFragment
import app.tags.TabsPagerAdapter
import app.util.CoroutineRunner
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.search.SearchView
import com.google.android.material.search.SearchTextWatcher
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import android.os.Bundle
import android.view.View
import obvirel.TVGuide.R

class ChannelsEditFragment : BaseViewModelFragment(R.layout.fragment_channels_edit) {

    lateinit var channels: List<*>

    /**
     * Set only in onViewCreated and read by navigateBack, so a back press before the view exists
     * throws UninitializedPropertyAccessException.
     */
    lateinit var searchView: SearchView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setOnMenuItemClickListener(CallbackDispatcher(24, this))

        // Initialize SearchView
        searchView = view.findViewById(R.id.search_view)
        searchView.editText.addTextChangedListener(SearchTextWatcher(6, this))

        // Initialize ViewPager and TabLayout
        val viewPager: ViewPager2 = view.findViewById(R.id.view_pager)
        val adapter = TabsPagerAdapter(this, 2)
        viewPager.adapter = adapter
        viewPager.isUserInputEnabled = false // Disable swipe
        val tabLayout: TabLayout = view.findViewById(R.id.tab_layout)
        // attach needs the pager's adapter to be set already (TabLayoutMediator throws otherwise),
        // which is why the adapter is assigned first.
        TabLayoutMediator(
            tabLayout, viewPager, TabConfigurer(27)
        ).attach()

        // Observe the channel list
        viewModel.searchResults.observe(
            viewLifecycleOwner,
            ObserverAdapter(DispatchLambda2(25, this), 13)
        )
    }

    override fun navigateBack() {
        // SHOWING counts as open too, so a back press during the open animation closes the search
        // instead of leaving the screen; only HIDING or HIDDEN navigate up.
        if (searchView.currentTransitionState != SearchView.TransitionState.SHOWN &&
            searchView.currentTransitionState != SearchView.TransitionState.SHOWING
        )
            CoroutineRunner.navigateUp(this)
        else {
            searchView.hide()
            // The query is cleared after hiding, so no old search text stays in the view model
            // once the search view is closed.
            viewModel.searchQuery.value = null
        }
    }
}

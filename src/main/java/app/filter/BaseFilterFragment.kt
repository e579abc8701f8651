/*
 * Builds the shared filter screen: a weighted button per category in the grid, a button per day in
 * a row, a days spinner, a list and two reset buttons, then ties the view model's checked-state
 * LiveData to UI updaters. Subclasses supply the view model and the key getters. navigateBack
 * compares the current checks and spinner position with the view model's saved values, then either
 * asks for confirmation or leaves. onConfirm saves through SaveFiltersAction, calls requestReload,
 * then navigates up.
 */
package app.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.category.CategoryHelper
import app.details.FunctionObserver
import app.ui.ConfirmMenuListener
import app.main.SaveFiltersAction
import app.ui.BaseConfirmFragment
import app.util.CoroutineRunner
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import obvirel.TVGuide.R

/**
 * Abstract base for [SearchFilterFragment] and the schedule filter screen.
 *
 * Both share the same layout (fragment_filters.xml): category buttons, day buttons
 * and a days spinner. Subclasses supply the view model, the preference keys and
 * the reload request.
 */
abstract class BaseFilterFragment :
    BaseConfirmFragment(R.layout.fragment_filters) {

    lateinit var grid: GridLayout
    lateinit var daysLayout: LinearLayout
    lateinit var daysSpinner: Spinner
    lateinit var showAllButton: MaterialButton
    lateinit var prevButton: MaterialButton
    lateinit var recyclerView: RecyclerView

    /**
     * Each subclass implements this; getFilterViewModel returns the same instance, and every
     * access in this class goes through getViewModel3.
     */
    abstract fun getViewModel3(): BaseFilterViewModel
    fun getFilterViewModel() = getViewModel3()

    lateinit var recyclerAdapter: FilterListAdapter
    lateinit var daysAdapter: FilterSpinnerAdapter

    abstract fun requestReload()

    /**
     * Preference key getters; in the shown code only getTimePrevKey is read, by
     * FilterButtonListener to restore the spinner position.
     */
    abstract fun getCategoryKey(): String
    abstract fun getDayKey(): String
    abstract fun getTimeKey(): String
    abstract fun getCategoryPrevKey(): String
    abstract fun getDayPrevKey(): String
    abstract fun getTimePrevKey(): String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener(ConfirmMenuListener(this))

        grid = view.findViewById(R.id.grid_layout)
        // Colors come from this loaded helper instance, while names come from the companion-level
        // CategoryHelper.names map.
        val helper = CategoryHelper().apply { load(requireContext()) }
        for (key in getViewModel3().categoryKeys) {
            val button = LayoutInflater.from(requireContext()).inflate(R.layout.item_category_button, null)
            val color = helper.colors[key]
            if (color != null) {
                button.findViewById<View>(R.id.category_color).setBackgroundColor(color)
            }
            button.findViewById<TextView>(R.id.category_name).text = CategoryHelper.names[key]
            // The key is stored as a tag under R.id.category_name so it can be read back from the
            // button view.
            button.setTag(R.id.category_name, key)
            button.setOnClickListener(ClickHandler(this, 0, key))
            // Equal-weight cells so the buttons share the grid's width
            val rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            val columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            val params = GridLayout.LayoutParams(rowSpec, columnSpec)
            // Width 0 lets the column weight, not the button's measured width, decide the cell
            // size.
            params.width = 0
            button.layoutParams = params
            grid.addView(button)
        }
        daysLayout = view.findViewById(R.id.days_layout)
        for (index in getViewModel3().dayIndices) {
            val button = LayoutInflater.from(requireContext()).inflate(R.layout.item_day_button, null)
            val materialButton = button.findViewById<MaterialButton>(R.id.day_button)
            materialButton.text = getViewModel3().dayNames[index]
            // The day index is stored as a tag under R.id.date_name; the click listener is set on
            // the inner MaterialButton, not on the inflated root.
            button.setTag(R.id.date_name, index)
            materialButton.setOnClickListener(DayToggleListener(this, index))
            // Width 0 with weight 1 splits the row evenly, e.g. seven day indices give each button
            // a seventh of the width.
            daysLayout.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply { weight = 1f })
        }

        daysSpinner = view.findViewById(R.id.days_spinner)
        daysAdapter = FilterSpinnerAdapter(0)
        daysSpinner.adapter = daysAdapter
        recyclerView = view.findViewById(R.id.recycler_view_wrap)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerAdapter = FilterListAdapter(FilterUiUpdater(this, 0))
        recyclerView.adapter = recyclerAdapter

        showAllButton = view.findViewById(R.id.show_all_button)
        showAllButton.setOnClickListener(FilterButtonListener(this, 0))
        prevButton = view.findViewById(R.id.prev_button)
        prevButton.setOnClickListener(FilterButtonListener(this, 1))

        // Observers are attached only after every view field and adapter above is assigned, and
        // they are bound to viewLifecycleOwner, so they are removed when the view is destroyed.
        getViewModel3().categoryChecked.observe(viewLifecycleOwner, FunctionObserver(FilterUiUpdater(this, 1), 1))

        getViewModel3().dayChecked.observe(viewLifecycleOwner, FunctionObserver(FilterUiUpdater(this, 2), 1))

        // The saved-instance Bundle goes to FiltersObserver, which receives restoreState updates.
        getViewModel3().restoreState.observe(viewLifecycleOwner, FunctionObserver(FiltersObserver(this, savedInstanceState), 1))

        getViewModel3().reloadSignal.observe(viewLifecycleOwner, FunctionObserver(FilterUiUpdater(this, 3), 1))
    }

    /** Back-navigation guard: if anything changed, show the confirmation dialog. */
    override fun navigateBack() {
        // Only keys mapped to true count, and a null map counts as empty, e.g. {news=true,
        // sport=false} gives {news}.
        val currentCats = getViewModel3().categoryChecked.value?.filterValues { it }?.keys ?: emptySet<String>()
        val currentDays = getViewModel3().dayChecked.value?.filterValues { it }?.keys?.toSet() ?: emptySet<Int>()
        // One difference is enough: spinner position versus savedDays, checked categories versus
        // savedCategories, or checked day indices versus savedCategoriesKey.
        val hasChanges = daysSpinner.selectedItemPosition != getViewModel3().savedDays ||
                getViewModel3().savedCategories != currentCats ||
                getViewModel3().savedCategoriesKey != currentDays
        if (hasChanges) {
            showConfirmDialog(true)
        } else {
            CoroutineRunner.navigateUp(this)
        }
    }

    /**
     * Hands the checked categories, the checked days (as strings) and the spinner
     * position to [SaveFiltersAction], then requests a reload.
     */
    override fun onConfirm() {
        val currentCats = getViewModel3().categoryChecked.value?.filterValues { it }?.keys ?: emptySet()
        // Days are passed as strings here, unlike the Int set used in navigateBack, e.g. {2=true,
        // 5=true, 3=false} gives {"2", "5"}.
        val currentDays = getViewModel3().dayChecked.value?.filterValues { it }?.keys?.map { it.toString() }?.toSet() ?: emptySet<String>()
        val currentDay = daysSpinner.selectedItemPosition

        // The save is handed to the main view model before requestReload runs, and navigating up
        // comes last.
        mainViewModel.runQueryBlocking(SaveFiltersAction(this, currentCats, currentDays, currentDay))
        requestReload()

        CoroutineRunner.navigateUp(this)
    }
}

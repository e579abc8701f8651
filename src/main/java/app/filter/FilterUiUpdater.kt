/*
 * Acts as a callback on a BaseFilterFragment and does one of four UI updates chosen by `kind`,
 * always returning Unit to match the `(Any?) -> Any` type. Kind 0 opens the filter edit screen for
 * an id. Kinds 1 and 2 dim the category and day views according to a toggle map. Any other kind
 * swaps the visibility of the show-all and previous buttons.
 */
package app.filter

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentTransaction
import obvirel.TVGuide.R

class FilterUiUpdater(val fragment: BaseFilterFragment, val kind: Int) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                val filterId = value as Int
                fragment.requireActivity().supportFragmentManager.let {
                    val tag = "FilterSettings"
                    // A second tap while the editor is already shown does not add another copy,
                    // because the tag is looked up first.
                    if (it.findFragmentByTag(tag) == null) {
                        it.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(
                                R.id.fullscreen_container,
                                FilterEditFragment().apply {
                                    arguments = bundleOf(
                                        "filterId" to filterId
                                    )
                                },
                                tag
                            )
                            .commit()
                    }
                }
            }
            1 -> {
                val m = value as Map<*, *>
                for (index in 0 until fragment.grid.childCount) {
                    val view = fragment.grid.getChildAt(index) ?: throw IndexOutOfBoundsException()
                    // Each child view carries its map key as a view tag. A key missing from the
                    // map casts null to Boolean and throws.
                    val categoryName = view.getTag(R.id.category_name)
                    val toggle = m[categoryName] as Boolean
                    // On is fully opaque and off is 0.3, for example {"Sport": false} dims the
                    // "Sport" tile.
                    view.alpha = if (toggle) 1.0f else 0.3f
                }
            }
            2 -> {
                val days = value as Map<*, *>
                for (index in 0 until fragment.daysLayout.childCount) {
                    val daysView = fragment.daysLayout.getChildAt(index) ?: throw IndexOutOfBoundsException()
                    // The same dimming applies here, keyed by the R.id.date_name tag.
                    val dateName = daysView.getTag(R.id.date_name)
                    val toggle = days[dateName] as Boolean
                    daysView.alpha = if (toggle) 1.0f else 0.3f
                }
            }
            else -> {
                val b = value as Boolean
                // The two buttons are always in opposite states: true hides "show all" and shows
                // "previous".
                fragment.showAllButton.visibility = if (b) View.GONE else View.VISIBLE
                fragment.prevButton.visibility = if (b) View.VISIBLE else View.GONE
            }
        }
        return Unit
    }
}

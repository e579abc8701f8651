/*
 * Supplies spinner rows in two modes. In mode 0 the `items` are (hour value, label) pairs behind a
 * synthetic all-day entry at position 0. In any other mode the `items` are Provider objects. The
 * collapsed view and the drop-down view inflate different layouts but read their text from the
 * same entries, and a passed-in view is reused when one is given.
 */
package app.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.model.Provider
import app.util.MiscUtils
import obvirel.TVGuide.R

// Mode 0 lists hours preceded by an all-day entry; any other mode lists providers.
class FilterSpinnerAdapter(val mode: Int) : BaseAdapter() {
    val items = ArrayList<Any>()

    /**
     * Shifts each position by one past the synthetic entry. Example: with three hour pairs,
     * position 0 is (0, all day) and position 2 returns items[1].
     */
    fun getEntry(position: Int): Pair<Int, String> {
        return if (position == 0) Pair(0, "Весь день") else
            items[position - 1] as Pair<Int, String>
    }

    override fun getCount(): Int {
        return when (mode) {
            // The extra 1 counts the all-day entry, so three hours give four rows.
            0 -> items.size + 1
            else -> items.size
        }
    }

    override fun getDropDownView(position: Int, v: View?, parent: ViewGroup): View {
        return when (mode) {
            0 -> {
                val view = v ?: LayoutInflater.from(parent.context).inflate(
                    R.layout.item_spinner_drop_down,
                    parent,
                    false
                )
                view.findViewById<TextView>(R.id.spinner_name).text = getEntry(position).second
                // Drop-down rows in both modes get the same surface overlay background, with level
                // 3 passed to MiscUtils.createSurfaceOverlay.
                view.setBackgroundColor(MiscUtils.createSurfaceOverlay(parent.context, 3))
                view
            }
            else -> {
                val view = v ?: LayoutInflater.from(parent.context).inflate(
                    R.layout.item_spinner_drop_down,
                    parent,
                    false
                )
                view.findViewById<TextView>(R.id.spinner_name).text = (items[position] as Provider).name
                view.setBackgroundColor(MiscUtils.createSurfaceOverlay(parent.context, 3))
                view
            }
        }
    }

    override fun getItem(pos: Int): Any {
        return when (mode) {
            // Mode 0 returns the Pair from getEntry, so callers must cast by mode.
            0 -> getEntry(pos)
            else -> items[pos] as Provider
        }
    }

    override fun getItemId(pos: Int): Long {
        // The id is just the position, so ids are not stable if `items` changes.
        return pos.toLong()
    }

    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        return when (mode) {
            0 -> {
                val view =
                    v ?: LayoutInflater.from(parent.context).inflate(
                        R.layout.item_spinner_single_line,
                        parent,
                        false
                    )
                view.findViewById<TextView>(R.id.spinner_name).text = getEntry(position).second
                view
            }
            else -> {
                // Provider rows use a two-line layout, with a fixed header string above the
                // provider name.
                val view =
                    v ?: LayoutInflater.from(parent.context).inflate(
                        R.layout.item_spinner_two_line,
                        parent,
                        false
                    )
                view.findViewById<TextView>(R.id.spinner_title).text = parent.context.getString(
                    R.string.provider_drop_down_header
                )
                view.findViewById<TextView>(R.id.spinner_name).text = (items[position] as Provider).name
                view
            }
        }
    }
}

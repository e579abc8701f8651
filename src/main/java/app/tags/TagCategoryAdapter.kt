/*
 * Spinner adapter over tag categories. Its item array is fixed once in init. The closed spinner
 * shows a hint title above the selected name. Drop-down rows show only the name on a
 * surface-overlay background.
 */
package app.tags

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.category.CategoryHelper
import app.util.MiscUtils
import obvirel.TVGuide.R

class TagCategoryAdapter : BaseAdapter() {
    val items: Array<Pair<String?, String?>>

    init {
        // The first entry has a null key, so position 0 never maps to a real category; the real
        // categories start at position 1.
        val categories = mutableListOf<Pair<String?, String?>>(Pair("Все", null))
        // Entries are turned from (key, name) into (name, key), in the map's iteration order.
        categories.addAll(CategoryHelper.names.entries.map { (key, name) -> Pair(name, key) })
        items = categories.toTypedArray()
    }

    /** The entries as (name, key) pairs, under the name the tag editor uses. */
    val tagCategories: Array<Pair<String?, String?>> get() = items

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any? = items[position]

    /**
     * IDs are just positions, so they change whenever the order of CategoryHelper.names changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        // A recycled row is reused when the spinner passes one in; otherwise a new row is
        // inflated.
        val layout = view ?: LayoutInflater.from(parent.context).inflate(R.layout.item_spinner_two_line, parent, false)

        layout.findViewById<TextView>(R.id.spinner_title).text = parent.context.getString(R.string.tag_category_hint)
        val item = items[position]
        layout.findViewById<TextView>(R.id.spinner_name).text = item.first

        return layout
    }

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
        val layout = view ?: LayoutInflater.from(parent.context).inflate(R.layout.item_spinner_drop_down, parent, false)

        val item = items[position]
        layout.findViewById<TextView>(R.id.spinner_name).text = item.first

        layout.setBackgroundColor(MiscUtils.createSurfaceOverlay(parent.context, 3))

        return layout
    }
}

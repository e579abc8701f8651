/*
 * Spinner adapter whose strings come from one of two array resources, chosen once by kind. The
 * closed view pairs a hint title with the selected value, and the drop-down shows the value alone
 * on a surface-overlay background. Both item lookups read the same values array in every branch.
 */
package app.tags

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.util.MiscUtils
import obvirel.TVGuide.R

class TagSpinnerAdapter(context: Context, val kind: Int) : BaseAdapter() {
    val values: Array<String>

    init {
        // Only kind 1 loads tag_type_values. Kind 0, 2 or any other value loads
        // tag_channels_values.
        when (kind) {
            1 -> values = context.resources.getStringArray(R.array.tag_type_values)
            else -> values = context.resources.getStringArray(R.array.tag_channels_values)
        }
    }

    override fun getCount(): Int {
        // Both branches return the same count, so kind does not affect it.
        return when (kind) {
            0 -> values.size
            else -> values.size
        }
    }

    /**
     * Both branches index the same array, so an out-of-range position throws in either.
     */
    override fun getItem(position: Int): Any? {
        return when (kind) {
            0 -> values[position]
            else -> values[position]
        }
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        when (kind) {
            // For kind 0 the title is the channels hint.
            0 -> {
                val layout = view ?: LayoutInflater.from(parent.context).inflate(R.layout.item_spinner_two_line, parent, false)

                layout.findViewById<TextView>(R.id.spinner_title).text = parent.context.getString(R.string.tag_channels_hint)
                layout.findViewById<TextView>(R.id.spinner_name).text = values[position]

                return layout
            }
            else -> {
                val layout = view ?: LayoutInflater.from(parent.context).inflate(R.layout.item_spinner_two_line, parent, false)

                layout.findViewById<TextView>(R.id.spinner_title).text = parent.context.getString(R.string.tag_type_hint)
                layout.findViewById<TextView>(R.id.spinner_name).text = values[position]

                return layout
            }
        }
    }

    override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
        // Both branches build the same drop-down row; only getView's title depends on kind.
        when (kind) {
            0 -> {
                val layout = view ?: LayoutInflater.from(parent.context).inflate(R.layout.item_spinner_drop_down, parent, false)

                layout.findViewById<TextView>(R.id.spinner_name).text = values[position]

                layout.setBackgroundColor(MiscUtils.createSurfaceOverlay(parent.context, 3))

                return layout
            }
            else -> {
                val layout = view ?: LayoutInflater.from(parent.context).inflate(R.layout.item_spinner_drop_down, parent, false)

                layout.findViewById<TextView>(R.id.spinner_name).text = values[position]

                layout.setBackgroundColor(MiscUtils.createSurfaceOverlay(parent.context, 3))

                return layout
            }
        }
    }
}

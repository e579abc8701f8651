/*
 * Feeds a spinner-style navigation control. Titles come from a string array, item ids come from a
 * fixed list of four page ids matched by position, and the closed view can show a shared subtitle
 * under the title. Dropdown rows and the closed view inflate different layouts, and both reuse
 * convertView when given.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import app.util.MiscUtils
import obvirel.TVGuide.R

class MainNavAdapter(context: Context): BaseAdapter() {

    val navTitles: Array<String> = context.resources.getStringArray(R.array.main_nav_names)
    /**
     * Changing subtitle does not refresh anything by itself; it shows the next time getView runs.
     */
    var subtitle = ""
    val navIds = arrayOf(
            R.id.allweek_page,
            R.id.today_page,
            R.id.search_page,
            R.id.reminders_page
    )

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val layout = convertView?: LayoutInflater.from(parent.context)
                .inflate(R.layout.main_nav_drop_down, parent, false)
        // In this layout spinner_name holds the title, whereas in getView it holds the subtitle.
        val nameView = layout.findViewById<TextView>(R.id.spinner_name)
        nameView.text = navTitles[position]
        val container = parent.context
        val color = MiscUtils.createSurfaceOverlay(container, 3)
        layout.setBackgroundColor(color)
        return layout
    }

    override fun getItem(position: Int): Any {
        return navTitles[position]
    }

    override fun getItemId(position: Int): Long {
        // Positions past the four ids get id 0, e.g. a fifth title at position 4.
        return navIds.getOrNull(position)?.toLong() ?: 0
    }

    override fun getCount(): Int {
        return navTitles.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layout = convertView?: LayoutInflater.from(parent.context)
                .inflate(R.layout.main_nav_two_line, parent, false)
        val titleView = layout.findViewById<TextView>(R.id.spinner_title)
        titleView.text = navTitles[position]
        val subtitleView = layout.findViewById<TextView>(R.id.spinner_name)
        if (subtitle.isBlank()) {
            subtitleView.isGone = true
        }
        else {
            subtitleView.isVisible = true
            subtitleView.text = subtitle
        }
        return layout
    }
}

/*
 * Shows a grid of colour buttons for the parts of the widget, one per colorItems entry, each with
 * a swatch in its current colour. Each button is tagged with its preference key, and applyColors
 * walks the grid's children and colours each swatch by that tag, so it works on whatever buttons
 * the last bind created. Clicks go to a ColorPanelClickListener, which is given this preference,
 * the entry and the colour map read at bind time. updatePreview repaints the swatches from
 * storedWidgetColors.
 */
package com.zalnotix.tvguide.views.settings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.permission.AppUtils.getIntPref
import app.ui.ColorPanelClickListener
import app.widget2.ColorDefaults
import app.widget2.storedWidgetColors
import obvirel.TVGuide.R
import java.lang.ref.WeakReference

class WidgetColorPanelPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {
    lateinit var gridRef: WeakReference<GridLayout>
    lateinit var grid: GridLayout
    /** The settings fragment, set by InterfaceWidgetSettingsPref; held weakly. */
    var listener: WeakReference<Fragment> = WeakReference(null)
    val parentFragment: WeakReference<Fragment> get() = listener
    /**
     * Each entry holds a group label, a part label and the preference key that also tags its
     * button.
     */
    val colorItems: Array<Triple<String, String, String>> = arrayOf(
        Triple("Заголовок", "Текст", "cw_tt"),
        Triple("Заголовок", "Фон", "cw_tb"),
        Triple("Дата", "Текст", "cw_dt"),
        Triple("Дата", "Фон", "cw_db"),
        Triple("Программа", "Название канала", "cw_ct"),
        Triple("Программа", "Текст", "cw_pt"),
        Triple("Программа", "Фон", "cw_pb"),
    )

    /**
     * Does nothing before the first bind; each child must carry a key tag that is found in the
     * map, or the !! lookup throws.
     */
    fun applyColors(colors: Map<String, Int>) {
        if (::grid.isInitialized) {
            for (view in grid) {
                val key = view.getTag(R.id.color_name)
                view.findViewById<View>(R.id.color_view).setBackgroundColor(colors[key]!!)
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val colorMap = mapOf(
            "cw_tt" to getIntPref(context, "cw_tt", ColorDefaults.titleText),
            "cw_tb" to getIntPref(context, "cw_tb", ColorDefaults.titleBackground),
            "cw_dt" to getIntPref(context, "cw_dt", ColorDefaults.dateText),
            "cw_db" to getIntPref(context, "cw_db", ColorDefaults.dateBackground),
            "cw_ct" to getIntPref(context, "cw_ct", ColorDefaults.channelText),
            "cw_pt" to getIntPref(context, "cw_pt", ColorDefaults.programText),
            "cw_pb" to getIntPref(context, "cw_pb", ColorDefaults.programBackground)
        )
        this.grid = holder.findViewById(R.id.grid_layout) as GridLayout
        // A rebound row keeps its old buttons: they are replaced, not added again.
        grid.removeAllViews()
        for (item in colorItems) {
            // Inflated without a parent, so no layout params come from the XML; they are set
            // below.
            val view = LayoutInflater.from(context).inflate(R.layout.item_color_button, null)
            view.findViewById<TextView>(R.id.color_name).text = item.first
            view.findViewById<TextView>(R.id.color_summary).text = item.second
            view.setTag(R.id.color_name, item.third)
            view.setOnClickListener(ColorPanelClickListener(this, item, colorMap))
            // The channel-name button spans two columns
            if (item.third == "cw_ct") {
                // Int.MIN_VALUE leaves the row and column undefined, so the grid places the button
                // itself; weight 1 shares spare space, and the span of 2 makes this one button
                // fill two columns.
                val params = GridLayout.LayoutParams(
                    GridLayout.spec(Int.MIN_VALUE, 1f),
                    GridLayout.spec(Int.MIN_VALUE, 2, 1f)
                )
                // Zero width lets the column weight alone set the width, so widths follow the
                // weights rather than the button's content.
                params.width = 0
                view.layoutParams = params
            } else {
                val params = GridLayout.LayoutParams(
                    GridLayout.spec(Int.MIN_VALUE, 1f),
                    GridLayout.spec(Int.MIN_VALUE, 1f)
                )
                params.width = 0
                view.layoutParams = params
            }
            grid.addView(view)
        }
        // Colours are set only after every button is in the grid, because applyColors finds the
        // buttons through it.
        applyColors(colorMap)
    }

    /** Shows the stored colours on the buttons again. */
    fun updatePreview() = applyColors(storedWidgetColors(context))
}

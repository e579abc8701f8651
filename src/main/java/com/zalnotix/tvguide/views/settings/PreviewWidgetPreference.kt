/*
 * Shows a mock-up of the TV guide widget on the settings screen, filled with fixed sample date,
 * channel, time and programme text so that colour and text-size choices can be seen.
 * onBindViewHolder stores the row's views in the lateinit fields, then sets the text sizes from
 * the "text_size_widget" preference and the colours from seven "cw_" preference keys. applyColors
 * and updateTextSizes return early until a first bind has set those fields, so updatePreview can
 * be called at any time and only takes effect once the row exists. Colours are passed as a map
 * from those keys to ARGB ints.
 */
package com.zalnotix.tvguide.views.settings

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.permission.AppUtils.getIntPref
import app.widget2.ColorDefaults
import app.widget2.storedWidgetColors
import obvirel.TVGuide.R

class PreviewWidgetPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {
    /**
     * Filled on each bind, so they hold the views of the most recently bound row.
     */
    lateinit var headerIcon: ImageView
    lateinit var headerName: TextView
    lateinit var headerBack: View
    lateinit var dateName: TextView
    lateinit var dateBack: View
    lateinit var progHeader: TextView
    lateinit var progName: TextView
    lateinit var progTime: TextView
    lateinit var progEndTime: TextView
    lateinit var progBack: View

    /**
     * All seven keys must be in the map, since each lookup uses !! and a missing key throws.
     */
    fun applyColors(colors: Map<String, Int>) {
        if (!::headerIcon.isInitialized) {
            return
        }
        // The tint is drawn opaque; the colour's alpha goes to the image alpha instead
        headerIcon.setColorFilter(colors["cw_tt"]!! or 0xFF000000.toInt())
        // For example, 0x80FFFFFF gives an opaque white tint with an image alpha of 128.
        headerIcon.setImageAlpha(Color.alpha(colors["cw_tt"]!!))
        headerName.setTextColor(colors["cw_tt"]!!)
        headerBack.setBackgroundColor(colors["cw_tb"]!!)
        dateName.setTextColor(colors["cw_dt"]!!)
        dateBack.setBackgroundColor(colors["cw_db"]!!)
        progHeader.setTextColor(colors["cw_ct"]!!)
        progTime.setTextColor(colors["cw_pt"]!!)
        progEndTime.setTextColor(colors["cw_pt"]!!)
        progName.setTextColor(colors["cw_pt"]!!)
        progBack.setBackgroundColor(colors["cw_pb"]!!)
    }

    fun updateTextSizes() {
        if (!::progHeader.isInitialized) {
            return
        }
        // The preference is an offset in sp added to fixed base sizes: 0 gives 11 and 14 sp, and 3
        // gives 14 and 17 sp.
        val textSizePref = getIntPref(context, "text_size_widget", 0)
        dateName.textSize = 11f + textSizePref
        progHeader.textSize = 11f + textSizePref
        progTime.textSize = 14f + textSizePref
        progEndTime.textSize = 11f + textSizePref
        progName.textSize = 14f + textSizePref
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val view = holder.findViewById(R.id.preview_item_view) as ViewGroup
        headerIcon = holder.findViewById(R.id.widget_icon) as ImageView
        headerName = holder.findViewById(R.id.widget_name) as TextView
        headerBack = holder.findViewById(R.id.widget_background)
        dateName = holder.findViewById(R.id.date_name) as TextView
        dateBack = holder.findViewById(R.id.date_background)
        progHeader = holder.findViewById(R.id.prog_header) as TextView
        progName = holder.findViewById(R.id.prog_name) as TextView
        progTime = holder.findViewById(R.id.prog_time) as TextView
        progEndTime = holder.findViewById(R.id.prog_end_time) as TextView
        progBack = holder.findViewById(R.id.prog_background)

        // Fixed sample text; only the header name keeps the text from the layout.
        dateName.text = "вторник, 01 августа"
        progHeader.text = "Название канала"
        progTime.text = "12:00"
        progEndTime.text = "13:30"
        progName.text = "Пример. Название передачи"
        updateTextSizes()

        // Each key is read with its ColorDefaults value passed as the default.
        val colorMap = mapOf(
            "cw_tt" to getIntPref(context, "cw_tt", ColorDefaults.titleText),
            "cw_tb" to getIntPref(context, "cw_tb", ColorDefaults.titleBackground),
            "cw_dt" to getIntPref(context, "cw_dt", ColorDefaults.dateText),
            "cw_db" to getIntPref(context, "cw_db", ColorDefaults.dateBackground),
            "cw_ct" to getIntPref(context, "cw_ct", ColorDefaults.channelText),
            "cw_pt" to getIntPref(context, "cw_pt", ColorDefaults.programText),
            "cw_pb" to getIntPref(context, "cw_pb", ColorDefaults.programBackground)
        )
        applyColors(colorMap)
    }

    /** Draws the preview again with the stored colours and text size. */
    fun updatePreview() {
        updateTextSizes()
        // storedWidgetColors must return all seven keys, because applyColors unwraps each one with
        // !!.
        applyColors(storedWidgetColors(context))
    }
}

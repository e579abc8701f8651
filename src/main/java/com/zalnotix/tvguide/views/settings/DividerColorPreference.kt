package com.zalnotix.tvguide.views.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.details.DispatchClickListener
import app.permission.getIntPref
import obvirel.TVGuide.R
import java.lang.ref.WeakReference

/**
 * The section divider text colour ("section_divider_text"): a swatch of the stored colour (the
 * theme accent while none is stored); a click opens the colour picker (DispatchClickListener 13).
 */
class DividerColorPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {
    /** The settings fragment, set by InterfaceSettingsPref; held weakly. */
    var listener: WeakReference<Fragment> = WeakReference(null)
    val parentFragment: WeakReference<Fragment> get() = listener

    val defaultColor: Int
        get() {
            val a = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.colorAccent))
            val color = a.getColor(0, 0)
            a.recycle()
            return color
        }

    private var colorView: View? = null
    /** The bound row, null until bound. */
    var itemView: View? = null

    init {
        layoutResource = R.layout.preference_color
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        colorView = holder.findViewById(R.id.color_view)
        itemView = holder.itemView
        updatePreview()
    }

    override fun onClick() {
        colorView?.let { DispatchClickListener(13, this).onClick(it) }
    }

    /** Shows the stored colour; Int.MIN_VALUE stands for "none stored". */
    fun updatePreview() {
        val stored = context.getIntPref("section_divider_text", Int.MIN_VALUE)
        colorView?.setBackgroundColor(if (stored == Int.MIN_VALUE) defaultColor else stored)
    }
}

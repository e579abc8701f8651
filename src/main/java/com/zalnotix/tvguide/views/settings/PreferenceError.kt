/*
 * Shows a preference whose title and summary use the theme's error text color, applied again on
 * each bind because rows are recycled.
 */
package com.zalnotix.tvguide.views.settings

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import obvirel.TVGuide.R

class PreferenceError(context: Context, attrs: AttributeSet) : Preference(context, attrs) {
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val typedArray = context.theme.obtainStyledAttributes(intArrayOf(R.attr.preference_text_color_error))
        // Falls back to 0 if the theme lacks the attribute; the int is copied out before recycle
        // returns the array to the pool.
        val colorText = typedArray.getColor(0, 0)
        typedArray.recycle()

        (holder.findViewById(android.R.id.title) as? TextView)?.run {
            setTextColor(colorText)
        }

        (holder.findViewById(android.R.id.summary) as? TextView)?.run {
            setTextColor(colorText)
        }
    }
}

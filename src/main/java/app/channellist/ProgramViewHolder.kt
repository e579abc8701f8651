/*
 * Holds one program row inflated from item_program and exposes its views for binding. The whole
 * row gets a ProgramClickListener with this holder and 0, and the time button gets one with 1.
 * Views missing from a layout variant come back as null. The alias getters at the end return these
 * same view instances under other names.
 */
package app.channellist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.program.Program
import obvirel.TVGuide.R

class ProgramViewHolder(parent: ViewGroup, val itemClickListener: (Any?) -> Unit,
                        val timeClickListener: (Any?) -> Unit) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_program, parent, false)) {
    val categoryView: View = itemView.findViewById(R.id.prog_category)
    val categoryIcon: ImageView = itemView.findViewById(R.id.prog_category_icon)
    val nameView: TextView = itemView.findViewById(R.id.prog_name)
    val timeView: TextView = itemView.findViewById(R.id.prog_time)
    val timeButton: View = itemView.findViewById(R.id.prog_time_button_2)
    val backTimeView: TextView = itemView.findViewById(R.id.prog_back_time)
    val backTimeSecondView: TextView = itemView.findViewById(R.id.prog_back_time_2)
    val alarmView: View = itemView.findViewById(R.id.prog_has_alarm)

    /**
     * Initializers and init blocks run in declaration order, so this block must stay below
     * timeButton; if moved above it, timeButton would still be null here.
     */
    init {
        itemView.setOnClickListener(ProgramClickListener(this, 0))
        timeButton.setOnClickListener(ProgramClickListener(this, 1))
    }

    // These views are absent in some layout variants
    val progressBar: ProgressBar? = itemView.findViewById(R.id.prog_progress)
    val wideProgressBar: ProgressBar? = itemView.findViewById(R.id.prog_progress_wide)
    val widePreProgressView: View? = itemView.findViewById(R.id.prog_pre_progress_wide)

    val headerView: TextView? = itemView.findViewById(R.id.prog_header)
    val endTimeView: TextView? = itemView.findViewById(R.id.prog_end_time)

    var colorValue: Int? = null

    var startOffset: Int = 0
    var endOffset: Int = 0
    var progressOffset: Int = 0
    var programItem: Program? = null

    var isWide: Boolean = false
    var categoryType: String = "c"

    // The names ProgramAdapterBase binds by.
    val timeViewSecond: TextView get() = backTimeSecondView
    /**
     * Null whenever the layout has no prog_header, as with the other nullable aliases.
     */
    val channelNumberView: TextView? get() = headerView
    val primaryTimeView: TextView get() = timeView
    val secondaryTimeView: TextView? get() = endTimeView
    val widePreProgress: View? get() = widePreProgressView
}

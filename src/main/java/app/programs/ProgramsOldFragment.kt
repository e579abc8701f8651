/*
 * A base program-list fragment with an early toggle: isOld is flipped by the early button and by
 * the adapter's third callback, and is sent with every load under "isOld". onViewCreated styles a
 * standalone empty-state row from the user's text size, row compactness, margin and section
 * divider preferences. updateEmptyView shows that row only when an update has no programs, and
 * labels its button from isOld. isOld is saved with the instance state and restored before the
 * base class builds the view.
 */
package app.programs

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.permission.dpToPx
import app.permission.getBooleanPref
import app.permission.getIntPref
import app.permission.getStringPref
import app.program.Program
import app.settings.PreferenceReader
import app.ui.adapters.DateHeaderAdapter
import app.ui.adapters.ProgramAdapterBase
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R

abstract class ProgramsOldFragment : BaseProgramsFragment {
    lateinit var emptyMainLayout: ConstraintLayout
    lateinit var emptyEarlyButton: TextView

    /**
     * Flipped by early, cleared by scrollToNow, and added to every load request by loadPrograms.
     */
    var isOld = false

    constructor() : super(R.layout.fragment_programs_w_old_table_view)
    constructor(@LayoutRes layoutId: Int?) : super(layoutId ?: R.layout.fragment_programs_w_old_table_view)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restored before super.onViewCreated, so anything the base class does during setup sees
        // the saved value.
        savedInstanceState?.let {
            isOld = it.getBoolean("isOld", false)
        }
        super.onViewCreated(view, savedInstanceState)

        val c = requireContext()

        // Custom text size, null when the system text size is used
        val customTextSize = if (c.getBooleanPref(
                "text_size_as_system",
                true
            )
        ) null else c.getIntPref("text_size", 0)

        // Adjust main layout
        val isRowCompact =
            c.getBooleanPref("is_row_compact", false)

        // The preference holds half the margin, so the default 5 means 10 dp before conversion to
        // pixels.
        val programVerticalMargin =
            c.dpToPx(
                c.getIntPref(
                    "prog_vertical_margin_x2",
                    5
                ) * 2f
            ).toInt()

        // 56 dp, halved for compact rows, for example to 28 dp.
        var rowHeight = c.dpToPx(56f).toInt()
        if (isRowCompact) {
            rowHeight /= 2
        }

        // Section divider settings
        val sectionDivider =
            c.getBooleanPref(
                "is_section_divide",
                true
            )
        val sectionDividerColorType = c.getStringPref(
            "section_divider_color_type",
            "ct"
        )
        // A custom color is read only for the "co" color type; runBlocking waits for the reader's
        // result before the view setup goes on.
        val sectionDividerColor =
            if (sectionDividerColorType == "co")
                runBlocking {
                    PreferenceReader(2, c).invoke() as Int?
                }
            else null


        // Set layout height
        emptyMainLayout = view.findViewById(R.id.empty_item_date_layout)
        emptyMainLayout.minHeight = rowHeight

        // Set layout background color
        emptyMainLayout.findViewById<View>(R.id.layout_for_background).setBackgroundColor(Color.TRANSPARENT)

        emptyEarlyButton = emptyMainLayout.findViewById(R.id.date_early)
        emptyEarlyButton.isVisible = true
        if (sectionDividerColor != null) {
            emptyEarlyButton.setTextColor(sectionDividerColor)
        }
        emptyEarlyButton.setOnClickListener(this::early)

        // Invisible rather than gone, so the label still takes its space and the row keeps the
        // height of a real date header.
        val dateName = emptyMainLayout.findViewById<TextView>(R.id.date_name).apply {
            text = "C"
            isInvisible = true
        }

        // Set section name text sizes
        if (customTextSize == null) {
            emptyEarlyButton.textSize = 15f
            dateName.textSize = 15f
        } else {
            emptyEarlyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, customTextSize + 15f)
            dateName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, customTextSize + 15f)
        }

        // Set section margin
        emptyMainLayout.findViewById<View>(R.id.date_top_margin).layoutParams.height = programVerticalMargin
        emptyMainLayout.findViewById<View>(R.id.date_bottom_margin).layoutParams.height = programVerticalMargin

        // Set section divider visibility
        emptyMainLayout.findViewById<View>(R.id.section_divider).apply {
            // With dividers on, the divider keeps its space but is not drawn, matching the spacing
            // of real section rows; with dividers off it leaves the layout.
            if (sectionDivider) {
                isInvisible = true
            } else {
                isGone = true
            }
        }

        emptyMainLayout.requestLayout()
    }

    /**
     * isOld is read back in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("needToScroll", needToScroll)
        outState.putBoolean("isOld", isOld)
    }

    override fun updateEmptyView(newData: ProgramsUpdate) {
        super.updateEmptyView(newData)
        // The button reads hide while ended programs are requested and early otherwise.
        emptyEarlyButton.setText(if (isOld) R.string.hide else R.string.early)
        // The empty row is shown only for an update with no programs, so it never shows above a
        // filled list.
        if (newData.programs.isEmpty()) {
            emptyMainLayout.isVisible = true
        } else {
            emptyMainLayout.isGone = true
        }
    }

    /**
     * Callbacks in order: show the program's details, toggle it, show ended programs.
     */
    override fun createAdapter(): ProgramAdapterBase {
        // The casts turn the click listeners into one-argument callbacks; the third callback goes
        // through early, like the empty row's button.
        return DateHeaderAdapter(
            requireContext(),
            ProgramClickListener(this, 0) as (Any?) -> Unit,
            ProgramClickListener(this, 1) as (Any?) -> Unit,
            {
                early(emptyEarlyButton)
            }
        )
    }

    private fun early(view: View) {
        isOld = !isOld
        loadPrograms(null)
    }

    /**
     * Final, so every load from a subclass carries the flag. Extras are copied into a new map, so
     * the caller's map is left unchanged, and isOld overrides any "isOld" the caller passed.
     */
    final override fun loadPrograms(extra: Map<String, Any?>?) {
        val modifiedExtra = HashMap<String, Any?>(extra ?: emptyMap<String, Any?>()).apply {
            put("isOld", isOld)
        }

        super.loadPrograms(modifiedExtra)
    }

    /**
     * Returns to the normal list by clearing isOld before reloading.
     */
    fun scrollToNow() {
        isOld = false
        loadPrograms(null)
    }
}

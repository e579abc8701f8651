/*
 * Shared RecyclerView adapter for program lists: it holds display settings read from preferences
 * and the theme, and binds Program rows into ProgramViewHolder. loadPreferences should run before
 * binding, since until then its fields stay at zero, null or false, leaving margins and heights at
 * zero. Items come from the ListAdapter's current list, diffed by ProgramDiffCallback(0), and
 * getItemViewType maps each item class to a view type that subclasses use for their own rows.
 * During binding each holder caches the last applied size, margin, height, category mode, icon
 * size and adult flag, so view and layout work happens only when a value changes.
 */
package app.ui.adapters

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.category.CategoryHelper
import app.channellist.ProgramViewHolder
import app.channels.ServiceFactory
import app.format.CoroutineRunner
import app.permission.AppUtils
import app.program.ChannelProgram
import app.program.Program
import app.program.ProgramDate
import app.settings.PreferenceReader
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R

abstract class ProgramAdapterBase(
    val context: Context,
    val firstListener: Function1<Any?, Unit>,
    val secondListener: Function1<Any?, Unit>
) : ListAdapter<Any, RecyclerView.ViewHolder>(ProgramDiffCallback(0)) {

    /**
     * Built lazily from ServiceFactory(8) and cast to CategoryHelper wherever it is read.
     * loadPreferences loads it, and binding reads its colors and icons.
     */
    val categoryColorsCache: Lazy<Any?> = lazy(ServiceFactory(8))

    /**
     * Always the adapter's current list, so items change only through submitList.
     */
    val items: List<Any>
        get() = currentList

    /**
     * Null means follow the system text size; otherwise it is an amount added to every base size.
     */
    var textSizeOverride: Int? = null
    var showChannelNames = false
    /**
     * Category display mode: "c", "i", "ci", "ic", or any other value for none, as handled in the
     * binding switch.
     */
    var categoryType: String = "c"
    var categoryMarginStart = 0
    var iconSize = 0
    var liveRedEnabled = false
    var verticalMargin = 0
    var rowMinHeight = 0
    var showSectionDivider = false
    var wideProgress = true
    var hideChannelNumber = false
    var defaultTextColor = 0
    var highlightTextColor = 0
    var sectionDividerColor: Int? = null
    var liveTextColor = 0
    var wrongProgramBackground = 0

    fun loadPreferences() {
        val prefs = context
        // When text_size_as_system is true (the default), the override is null. Otherwise it is
        // text_size, defaulting to 0, which still switches the views to dip sizes.
        textSizeOverride = if (AppUtils.getBooleanPref(prefs, "text_size_as_system", true)) null else AppUtils.getIntPref(prefs, "text_size", 0)
        val catType = AppUtils.getStringPref(prefs, "category_type", "c")
        // Modes that draw a colour bar ("c", "ci") indent the time labels by 21 dp; the others
        // indent them by 16 dp.
        categoryMarginStart = AppUtils.dpToPx(prefs, if (catType == "c" || catType == "ci") 21.0f + 0.0f else 16.0f).toInt()
        categoryType = catType
        val isCompact = AppUtils.getBooleanPref(prefs, "is_row_compact", false)
        liveRedEnabled = AppUtils.getBooleanPref(prefs, "is_live_red", false)
        showSectionDivider = AppUtils.getBooleanPref(prefs, "is_section_divide", true)
        wideProgress = AppUtils.getBooleanPref(prefs, "is_wide_progress", true)
        hideChannelNumber = AppUtils.getBooleanPref(prefs, "cnlhdnmr", false)
        // Icon size grows in 4 dp steps: category_icon_size_x4 of 2 gives 24 + 8 = 32 dp.
        iconSize = AppUtils.dpToPx(prefs, (24.0f + AppUtils.getIntPref(prefs, "category_icon_size_x4", 0) * 4.0f)).toInt()
        // Stored in half units: the default 5 gives 10 dp of padding above and below each row.
        verticalMargin = AppUtils.dpToPx(prefs, AppUtils.getIntPref(prefs, "prog_vertical_margin_x2", 5) * 2.0f).toInt()
        val minRowHeight = AppUtils.dpToPx(prefs, 56.0f).toInt()
        // Compact rows halve the 56 dp minimum to 28 dp, using integer division on the pixel
        // value.
        rowMinHeight = if (isCompact) minRowHeight / 2 else minRowHeight

        // The indices passed to getColor below follow the order of this array. Missing attributes
        // read as 0, and recycle releases the TypedArray after the reads.
        val attrs = intArrayOf(android.R.attr.textColorPrimary, android.R.attr.textColorHint, R.attr.live_text_color, R.attr.wrong_program_background)
        prefs.theme.obtainStyledAttributes(attrs).apply {
            defaultTextColor = getColor(0, 0)
            highlightTextColor = getColor(1, 0)
            liveTextColor = getColor(2, 0)
            wrongProgramBackground = getColor(3, 0)
            recycle()
        }
        // Only the "co" type uses a stored colour, and runBlocking holds the calling thread until
        // the reader returns. Otherwise null is passed to holders through setColors.
        sectionDividerColor = if (AppUtils.getStringPref(prefs, "section_divider_color_type", "ct") == "co") {
            runBlocking { PreferenceReader(2, prefs).invoke() as Int? }
        } else null
        (categoryColorsCache.value as CategoryHelper).load(prefs)
    }

    final override fun getItemCount(): Int = items.size

    /**
     * Type 1 is Program, 2 is ProgramDate and 3 is ChannelProgram; any other item class throws.
     */
    final override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item is Program) return 1
        if (item is ProgramDate) return 2
        if (item is ChannelProgram) return 3
        throw Exception("wrong type")
    }

    /**
     * Only program rows are created here. A subclass must override this for any type 2 or 3 items
     * it places in the list, or creation throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            return ProgramViewHolder(parent, firstListener, secondListener)
        }
        throw Exception("wrong type")
    }

    /**
     * Holders of any other class are left untouched here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProgramViewHolder) {
            val program = items[position] as Program
            holder.programItem = program
            val timeLabelView = holder.backTimeView
            val timeLabelSecondView = holder.timeViewSecond
            val channelNumberView = holder.channelNumberView
            val primaryTimeView = holder.primaryTimeView
            val widePreProgress = holder.widePreProgress
            val nameView = holder.nameView
            val secondaryTimeView = holder.secondaryTimeView
            val wideProgressBar = holder.wideProgressBar
            val progressBar = holder.progressBar
            val categoryView = holder.categoryView
            val categoryIconView = holder.categoryIcon
            // A progress of -1 hides all bars. Otherwise wideProgress chooses between the wide bar
            // with its preceding view and the compact bar.
            val progress = program.progress()
            if (progress == -1) {
                progressBar?.visibility = View.GONE
                wideProgressBar?.visibility = View.GONE
                widePreProgress?.visibility = View.GONE
            } else if (wideProgress) {
                progressBar?.visibility = View.GONE
                wideProgressBar?.visibility = View.VISIBLE
                widePreProgress?.visibility = View.VISIBLE
                wideProgressBar?.progress = progress
            } else {
                wideProgressBar?.visibility = View.GONE
                widePreProgress?.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
                progressBar?.progress = progress
            }
            // The stop time is shown only for watched programs.
            secondaryTimeView?.visibility = if (program.watched) View.VISIBLE else View.GONE
            // colorValue caches the last applied override. Null uses sp sizes 14, 16, 12, 16, 16
            // and 16 for channel number, start time, stop time, both time labels and name. An
            // override of 2 gives 16, 18, 14, 18, 18 and 18 dip.
            val textSize = textSizeOverride
            if (textSize != holder.colorValue) {
                holder.colorValue = textSize
                if (textSize == null) {
                    channelNumberView?.textSize = 14.0f
                    primaryTimeView.textSize = 16.0f
                    secondaryTimeView?.textSize = 12.0f
                    timeLabelView.textSize = 16.0f
                    timeLabelSecondView.textSize = 16.0f
                    nameView.textSize = 16.0f
                } else {
                    channelNumberView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 14.0f)
                    primaryTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 16.0f)
                    secondaryTimeView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 12.0f)
                    timeLabelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 16.0f)
                    timeLabelSecondView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 16.0f)
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 16.0f)
                }
            }
            // startOffset holds the last vertical padding applied to margin_layout, top and bottom
            // alike; left and right padding are kept.
            val margin = verticalMargin
            if (holder.startOffset != margin) {
                holder.startOffset = margin
                val marginLayout = holder.itemView.findViewById<ViewGroup>(R.id.margin_layout)
                marginLayout.setPadding(marginLayout.paddingLeft, holder.startOffset, marginLayout.paddingRight, holder.startOffset)
            }
            // endOffset caches the minimum height, which is applied only when the item view is a
            // ViewGroup.
            val minHeight = rowMinHeight
            if (minHeight != holder.endOffset) {
                holder.endOffset = minHeight
                (holder.itemView as? ViewGroup)?.minimumHeight = minHeight
            }
            // Live programs use highlightTextColor, the theme's hint colour, for the name and both
            // times.
            val textColor = if (!program.live) defaultTextColor else highlightTextColor
            nameView.setTextColor(textColor)
            primaryTimeView.setTextColor(textColor)
            secondaryTimeView?.setTextColor(textColor)
            primaryTimeView.text = program.startTime
            secondaryTimeView?.text = program.stopTime
            // Shown when channel names are enabled or the program is recorded. Recorded programs
            // show dateLabel in the highlight colour; others show the episode name, prefixed with
            // episodeIndex and a period such as "3. " unless hideChannelNumber is set.
            channelNumberView?.apply {
                visibility = if (showChannelNames || program.recorded) View.VISIBLE else View.GONE
                if (program.recorded) {
                    setTextColor(highlightTextColor)
                    text = program.dateLabel
                } else {
                    setTextColor(defaultTextColor)
                    text = if (hideChannelNumber) {
                        program.episodeName
                    } else {
                        program.episodeIndex.toString() + ". " + program.episodeName
                    }
                }
            }
            // formatTitle gets the title size in pixels: 17 sp converted with display metrics at
            // system size, or override + 17 dp (an override of 2 gives 19 dp). A live colour is
            // passed only when liveRedEnabled, and a null result falls back to channelLine().
            nameView.text = if (textSize == null) {
                CoroutineRunner.formatTitle(program, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17.0f, context.resources.displayMetrics).toInt(), if (liveRedEnabled) liveTextColor else null)
            } else {
                CoroutineRunner.formatTitle(program, AppUtils.dpToPx(context, textSize + 17.0f).toInt(), if (liveRedEnabled) liveTextColor else null)
            } ?: program.channelLine()
            // With no category, both the colour and the icon are null.
            val category = program.category
            val categoryColor: Int?
            val categoryIcon: Int?
            if (category != null) {
                val adapter = categoryColorsCache.value as CategoryHelper
                categoryColor = adapter.colors[category]
                categoryIcon = adapter.icons[category]
            } else {
                categoryColor = null
                categoryIcon = null
            }
            val type = categoryType
            val margin2 = categoryMarginStart
            // Visibility and start margins depend only on the mode, and categoryMarginStart is
            // derived from the same preference, so both are redone only when this holder's cached
            // mode differs. The casts require the first time label inside a ConstraintLayout and
            // the second label and channel number inside LinearLayouts.
            if (holder.categoryType != type) {
                holder.categoryType = type
                // category mode: "c" colour bar, "i" and "ic" icon, "ci" both
                when (type) {
                    "c" -> { categoryView.isVisible = true; categoryIconView.isGone = true }
                    "i" -> { categoryView.isGone = true; categoryIconView.isVisible = true }
                    "ci" -> { categoryView.isVisible = true; categoryIconView.isVisible = true }
                    "ic" -> { categoryView.isGone = true; categoryIconView.isVisible = true }
                    else -> { categoryView.isGone = true; categoryIconView.isGone = true }
                }
                val lp1 = timeLabelView.layoutParams as ConstraintLayout.LayoutParams
                lp1.setMargins(margin2, lp1.topMargin, lp1.rightMargin, lp1.bottomMargin)
                timeLabelView.layoutParams = lp1
                val lp2 = timeLabelSecondView.layoutParams as LinearLayout.LayoutParams
                lp2.setMargins(margin2, lp2.topMargin, lp2.rightMargin, lp2.bottomMargin)
                timeLabelSecondView.layoutParams = lp2
                channelNumberView?.apply {
                    val lp3 = layoutParams as LinearLayout.LayoutParams
                    lp3.setMargins(margin2, lp3.topMargin, lp3.rightMargin, lp3.bottomMargin)
                    layoutParams = lp3
                }
            }
            // Per-mode content: a missing colour paints the bar with 0 (transparent), "ic" needs
            // both an icon and a colour to tint it, and any unknown mode clears the icon.
            when (type) {
                "ci" -> {
                    categoryView.setBackgroundColor(categoryColor ?: 0)
                    if (categoryIcon != null) categoryIconView.setImageResource(categoryIcon) else categoryIconView.setImageDrawable(null)
                }
                "i" -> {
                    if (categoryIcon != null) categoryIconView.setImageResource(categoryIcon) else categoryIconView.setImageDrawable(null)
                }
                "ic" -> {
                    if (categoryIcon != null && categoryColor != null) {
                        categoryIconView.setImageResource(categoryIcon)
                        categoryIconView.setColorFilter(categoryColor)
                    } else categoryIconView.setImageDrawable(null)
                }
                "c" -> {
                    categoryView.setBackgroundColor(categoryColor ?: 0)
                }
                else -> {
                    categoryIconView.setImageDrawable(null)
                }
            }
            // progressOffset caches the icon size. It is updated only while the icon is visible,
            // so a hidden icon gets the new size in a later bind once it is shown.
            val normIconSize = iconSize
            if (categoryIconView.visibility == View.VISIBLE && normIconSize != holder.progressOffset) {
                holder.progressOffset = normIconSize
                categoryIconView.layoutParams.apply {
                    width = holder.progressOffset
                    height = holder.progressOffset
                }
            }
            // Repeating programs get the alarm background; 0 removes one left over on a recycled
            // holder.
            holder.alarmView.setBackgroundResource(if (program.repeat) R.drawable.has_alarm_background else 0)
            val isAdult = program.adult
            // isWide caches the adult flag, so the row background switches between
            // wrongProgramBackground and none only on change.
            if (holder.isWide != isAdult) {
                holder.itemView.setBackgroundColor(if (isAdult) wrongProgramBackground else 0)
                holder.isWide = isAdult
            }
        }
    }

    /**
     * Implemented by subclasses such as DateHeaderAdapter, which binds date rows from either
     * Program or ProgramDate items.
     */
    abstract fun bindItem(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * Receives the RecyclerView itself rather than a plain parent ViewGroup.
     */
    abstract fun createHeaderViewHolder(parent: RecyclerView): RecyclerView.ViewHolder
}

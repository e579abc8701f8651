/*
 * Shows a sample programme-guide row on a settings screen and restyles it from the stored
 * appearance preferences. onBindViewHolder first looks up the row's views into the lateinit fields
 * and fills them with fixed sample text. It then calls applySettings and reassigns textColor so
 * the colour setter reaches the freshly bound views. applySettings reads every preference through
 * the getXxxPref helpers and returns early until header is bound. updatePreview and applyTextColor
 * let callers restyle the row after a change.
 */
package com.zalnotix.tvguide.views.settings

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.util.createSurfaceOverlay
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import obvirel.TVGuide.R
import androidx.core.view.isVisible
import app.format.formatTitleText
import app.permission.*

class PreviewPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {
	// These flags are overwritten by applySettings on each call, so the defaults only hold before
	// the first one.
	var isRowDivide = false
	var isSectionDivide = false
	var isLiveRed = false
	var isWideProgress = true
	// Row height in pixels: 56dp, halved when is_row_compact is set.
	var itemHeight = 0
	lateinit var dateText: TextView
	lateinit var earlyButton: TextView
	lateinit var dividerView: View
	lateinit var dividerLayout: View
	lateinit var dateMarginLayout: ViewGroup
	lateinit var dateCatPlaceholder: View
	lateinit var progDivider: View
	lateinit var itemView: ViewGroup
	// windowBackground colour read at bind time; applySettings paints the divider layout with it
	// when section dividers are on.
	var backgroundColor = 0
	lateinit var category: View
	var liveTextColor = 0
	lateinit var header: TextView
	lateinit var name: TextView
	lateinit var time: TextView
	lateinit var endTime: TextView
	lateinit var backTime: TextView
	lateinit var categoryIcon: ImageView
	lateinit var progMarginLayout: ViewGroup
	lateinit var progress1: ProgressBar
	lateinit var progress2: ProgressBar
	val title: String = "Пример. Прямая трансляция"
	var textColor = 0
		set(value) {
			field = value
			// header is assigned after dividerView, dateText and earlyButton in onBindViewHolder,
			// so once header is set these three are set too.
			if (!::header.isInitialized) return
			dividerView.setBackgroundColor(field)
			dateText.setTextColor(field)
			earlyButton.setTextColor(field)
		}

	/** Redraws the preview after a settings change (InterfaceSettingsPref). */
	fun updatePreview() = applySettings()
	// Goes through the textColor setter, so the views are recoloured only once they are bound.
	fun applyTextColor(color: Int) { textColor = color }

	// Applies the stored appearance preferences to the preview views
	fun applySettings() {
		// Calls made before binding do nothing; onBindViewHolder runs this again once the views
		// exist.
		if (!::header.isInitialized) return
		val ctx = context
		val textSize: Int?
		// null means the system text size is used
		textSize = if (ctx.getBooleanPref("text_size_as_system", true)) null
		else ctx.getIntPref("text_size", 0)
		// With the system size, the fixed values go through setTextSize(float), which uses sp.
		// Otherwise the stored offset is added in dp, e.g. text_size 2 gives 16dp for the date and
		// 18dp for the name.
		if (textSize == null) {
			dateText.setTextSize(14f)
			earlyButton.setTextSize(14f)
			header.setTextSize(14f)
			time.setTextSize(16f)
			endTime.setTextSize(12f)
			backTime.setTextSize(16f)
			name.setTextSize(16f)
		} else {
			dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 14f)
			earlyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 14f)
			header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 14f)
			time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 16f)
			endTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 12f)
			backTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 16f)
			name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 16f)
		}
		val isRowCompact = ctx.getBooleanPref("is_row_compact", false)
		isRowDivide = ctx.getBooleanPref("is_row_divide", false)
		isSectionDivide = ctx.getBooleanPref("is_section_divide", true)
		isLiveRed = ctx.getBooleanPref("is_live_red", false)
		isWideProgress = ctx.getBooleanPref("is_wide_progress", true)
		val categoryType = ctx.getStringPref("category_type", "c")
		val categoryIconSize = ctx.getIntPref("category_icon_size_x4", 0)
		val margin: Int
		// "c" shows the colour strip; "i" shows the icon tinted with textColorPrimary; "ci" shows
		// both; "ic" shows the icon tinted with cat_m_color; any other value hides all three. The
		// strip needs a 21dp start margin, the other cases 16dp.
		when (categoryType) {
			"c" -> {
				dateCatPlaceholder.isVisible = true
				category.isVisible = true
				categoryIcon.isGone = true
				margin = ctx.dpToPx(21f).toInt()
			}
			"i" -> {
				dateCatPlaceholder.isGone = true
				category.isGone = true
				categoryIcon.isVisible = true
				margin = ctx.dpToPx(16f).toInt()
				val a = ctx.theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
				val color = a.getColor(0, 0)
				a.recycle()
				categoryIcon.setColorFilter(color)
			}
			"ci" -> {
				dateCatPlaceholder.isVisible = true
				category.isVisible = true
				categoryIcon.isVisible = true
				margin = ctx.dpToPx(21f).toInt()
				val a = ctx.theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
				val color = a.getColor(0, 0)
				a.recycle()
				categoryIcon.setColorFilter(color)
			}
			"ic" -> {
				dateCatPlaceholder.isGone = true
				category.isGone = true
				categoryIcon.isVisible = true
				margin = ctx.dpToPx(16f).toInt()
				val a = ctx.theme.obtainStyledAttributes(intArrayOf(R.attr.cat_m_color))
				val color = a.getColor(0, 0)
				a.recycle()
				categoryIcon.setColorFilter(color)
			}
			else -> {
				dateCatPlaceholder.isGone = true
				category.isGone = true
				categoryIcon.isGone = true
				margin = ctx.dpToPx(16f).toInt()
			}
		}
		// The cast requires backTime to sit in a ConstraintLayout; only its left margin changes.
		val params = backTime.layoutParams as ConstraintLayout.LayoutParams
		params.setMargins(margin, params.topMargin, params.rightMargin, params.bottomMargin)
		backTime.layoutParams = params
		// 24dp plus 4dp per step, e.g. category_icon_size_x4 = 2 gives a 32dp square icon.
		val iconSize = ctx.dpToPx(24f + categoryIconSize * 4).toInt()
		categoryIcon.layoutParams.width = iconSize
		categoryIcon.layoutParams.height = iconSize
		categoryIcon.requestLayout()
		itemHeight = ctx.dpToPx(56f).toInt()
		if (isRowCompact) itemHeight /= 2
		// Without section dividers, the date layout takes the surface overlay colour at level 2
		// instead of the window background.
		if (isSectionDivide) {
			dividerView.isVisible = true
			dividerLayout.setBackgroundColor(backgroundColor)
		} else {
			dividerView.isGone = true
			dividerLayout.setBackgroundColor(createSurfaceOverlay(ctx, 2))
		}
		if (isRowDivide) progDivider.isVisible = true
		else progDivider.isGone = true
		// Read from the theme on every call; the title gets it only when isLiveRed is on.
		val a = ctx.theme.obtainStyledAttributes(intArrayOf(R.attr.live_text_color))
		liveTextColor = a.getColor(0, 0)
		a.recycle()
		itemView.minimumHeight = if (isRowCompact) itemHeight / 2 else itemHeight
		// The title size is 17sp under the system size, or 17dp plus the offset, converted to
		// pixels for formatTitleText.
		if (textSize == null) name.text = formatTitleText(
			title,
			TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17f, ctx.resources.displayMetrics).toInt(),
			if (isLiveRed) liveTextColor else null,
			true,
			false
		)
		else name.text = formatTitleText(
			title,
			ctx.dpToPx(17f + textSize).toInt(),
			if (isLiveRed) liveTextColor else null,
			true,
			false
		)
		// Exactly one of the two progress bars is shown.
		progress1.visibility = if (isWideProgress) View.GONE else View.VISIBLE
		progress2.visibility = if (isWideProgress) View.VISIBLE else View.GONE
		// Stored in 2dp steps; the default 5 gives 10dp of top and bottom padding, used for both
		// the programme and date layouts.
		val margin2 = ctx.dpToPx(2f * ctx.getIntPref("prog_vertical_margin_x2", 5)).toInt()
		progMarginLayout.setPadding(progMarginLayout.paddingLeft, margin2, progMarginLayout.paddingRight, margin2)
		itemView.minimumHeight = itemHeight
		dateMarginLayout.setPadding(dateMarginLayout.paddingLeft, margin2, dateMarginLayout.paddingRight, margin2)
		// Keeps the date row as tall as the programme row.
		dateMarginLayout.minimumHeight = itemHeight
	}

	// Binds the preview views into the fields, fills them with sample content, then styles them
	// from the stored preferences.
	override fun onBindViewHolder(holder: PreferenceViewHolder) {
		super.onBindViewHolder(holder)
		(holder.findViewById(R.id.preview_divider_view) as ViewGroup).apply {
			dateText = findViewById(R.id.date_name)
			dateText.text = "вторник, 01 августа"
			earlyButton = findViewById(R.id.date_early)
			dividerLayout = findViewById(R.id.layout_for_background)
			this@PreviewPreference.dividerView = findViewById(R.id.section_divider)
			dateMarginLayout = findViewById(R.id.margin_layout)
			dateCatPlaceholder = findViewById(R.id.category_placeholder)
		}
		progDivider = holder.findViewById(R.id.prog_divider)

		(holder.findViewById(R.id.preview_item_view) as ViewGroup).also {
			this.itemView = it
			// Index 0 is windowBackground and index 1 is cat_m_color, matching the order in the
			// array.
			val a = context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground, R.attr.cat_m_color))
			backgroundColor = a.getColor(0, 0)
			val category = a.getColor(1, 0)
			a.recycle()
			it.setBackgroundColor(backgroundColor)
			// Qualified because the local category colour shadows the field.
			this.category = holder.findViewById(R.id.prog_category)
			header = holder.findViewById(R.id.prog_header) as TextView
			name = holder.findViewById(R.id.prog_name) as TextView
			time = holder.findViewById(R.id.prog_time) as TextView
			endTime = holder.findViewById(R.id.prog_end_time) as TextView
			backTime = holder.findViewById(R.id.prog_back_time) as TextView
			categoryIcon = holder.findViewById(R.id.prog_category_icon) as ImageView
			progMarginLayout = it.findViewById(R.id.margin_layout)
			progress1 = holder.findViewById(R.id.prog_progress) as ProgressBar
			progress2 = holder.findViewById(R.id.prog_progress_wide) as ProgressBar
			header.text = "Название канала"
			time.text = "12:00"
			endTime.text = "13:30"
			this.category.setBackgroundColor(category)
			// INVISIBLE keeps the strip's space until applySettings shows or hides it by category
			// type.
			this.category.isInvisible = true
			categoryIcon.setImageResource(R.drawable.category_movie)
			categoryIcon.isGone = true
			// 50 shows the sample programme half elapsed in either progress style.
			progress1.progress = 50
			progress2.progress = 50
		}
		// Runs only after every lateinit view is assigned.
		applySettings()
		// Self-assignment reruns the setter, so a colour stored before binding reaches the new
		// views.
		textColor = textColor
	}
}

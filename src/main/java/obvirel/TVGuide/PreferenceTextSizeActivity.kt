/*
 * Shows a settings screen that previews TV guide rows with fixed sample texts and lets the user
 * tune text size, margins, channel icon size and category icon size with four seek bars, plus
 * several check boxes. onCreate reads theme colors, the setup methods find the sample views and
 * register them in the lists, and only then does bindPreferences load saved values and push them
 * through the same handlers the controls use. Every later change restyles the preview at once, and
 * onPause writes all control values back under the keys they were read from.
 */
package obvirel.TVGuide

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import ta.BaseActivity
import ta.ColorPalette
import xa.PreferenceTextsizeBinding
import ya.AppUtils

class PreferenceTextSizeActivity : BaseActivity(), OnSeekBarChangeListener {
    private lateinit var binding: PreferenceTextsizeBinding

    private lateinit var channelHeaderName: TextView
    private lateinit var channelIcon: ImageView
    private lateinit var layoutForRequest: RelativeLayout

    /**
     * Filled from the theme in setupColors and zero until then, so they must be read before any
     * check box handler runs.
     */
    private var defaultTextColor = 0
    private var channelNameColor = 0
    private var liveBackgroundColor = 0

    /**
     * Filled by the setup methods and walked on every seek bar change, so a preview view that is
     * not added here does not follow the size settings.
     */
    private val mainTextViews = ArrayList<TextView>()
    private val secondaryTextViews = ArrayList<TextView>()
    private val categoryIcons = ArrayList<ImageView>()
    private val marginLayouts = ArrayList<LinearLayout>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PreferenceTextsizeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(true)

        // The order matters: colors must exist before bindPreferences applies them, and the rows
        // and request layout must be set up first because bindPreferences triggers handlers that
        // walk the lists and touch the lateinit channelHeaderName, channelIcon and
        // layoutForRequest.
        setupColors()
        setupDateRow()
        setupFirstProgramRow()
        setupSecondProgramRow()
        setupRequestLayout()
        bindPreferences()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.preference_textsize_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.defaultValues) {
            // These defaults match those in bindPreferences. Setting progress goes through the
            // registered listener, so the preview follows, while check boxes keep their state.
            binding.textSizeSeekBar.progress = 17
            binding.marginsSeekBar.progress = 15
            binding.iconsSizeSeekBar.progress = 50
            binding.categoriesSizeSeekBar.progress = 50
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // apply() writes in the background, so nothing here waits on storage.
        val e = AppUtils.getPreferences(this).edit()
        e.putInt("MAIN_TEXT_SIZE", binding.textSizeSeekBar.progress)
        e.putInt("MAIN_MARGINS", binding.marginsSeekBar.progress)
        e.putInt("ICONS_SIZE", binding.iconsSizeSeekBar.progress)
        e.putInt("CATS_SIZE", binding.categoriesSizeSeekBar.progress)
        e.putBoolean("IS_PROGRAM_DIVIDER", binding.programDividerCheckBox.isChecked)
        e.putBoolean("IS_CHANNEL_NAME_COLOR", binding.channelNameColorCheckBox.isChecked)
        e.putBoolean("is_old_pr_bar", binding.oldProgressBarCheckBox.isChecked)
        e.putBoolean("is_bold_live", binding.boldLiveCheckBox.isChecked)
        e.putBoolean("is_back_live", binding.liveBackgroundCheckBox.isChecked)

        e.apply()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar.id) {
            R.id.seekBar1 -> {
                // Sizes are in dip. Secondary texts scale by 14/17 with integer division, so
                // progress 17 gives 14, 34 gives 28 and 10 gives 8.
                mainTextViews.forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, progress.toFloat()) }
                secondaryTextViews.forEach {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (progress * 14 / 17).toFloat())
                }
            }

            R.id.seekBar2 -> {
                // The bottom margin is five pixels more than the top. The when covers
                // RelativeLayout and LinearLayout params; a layout with any other params keeps its
                // margins but is still asked to relayout.
                val px = AppUtils.dpToPx(this, progress)
                marginLayouts.forEach {
                    val layoutParams = it.layoutParams
                    when (layoutParams) {
                        is RelativeLayout.LayoutParams -> {
                            layoutParams.topMargin = px
                            layoutParams.bottomMargin = px + 5
                        }

                        is LayoutParams -> {
                            layoutParams.topMargin = px
                            layoutParams.bottomMargin = px + 5
                        }
                    }
                    it.requestLayout()
                }

                (channelHeaderName.layoutParams as LayoutParams).apply {
                    topMargin = px
                    bottomMargin = px
                }

                // Editing layout params in place does not relayout by itself, so each changed view
                // is asked to.
                layoutForRequest.requestLayout()
                channelHeaderName.requestLayout()
            }

            R.id.seekBar3 -> applyChannelIconSize(progress)
            R.id.seekBar4 -> applyCategoryIconSize(progress)
        }
    }

    /**
     * All work happens in onProgressChanged; touch start and stop need nothing.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    private fun setupColors() {
        // Indexes follow the order of the attribute array; a missing attribute yields color 0. The
        // array is recycled after reading.
        theme.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary, R.attr.channelNameColor, R.attr.liveBackgroundColor)).let {
            defaultTextColor = it.getColor(0, 0)
            channelNameColor = it.getColor(1, 0)
            liveBackgroundColor = it.getColor(2, 0)
            it.recycle()
        }
    }

    private fun bindPreferences() {
        val s = AppUtils.getPreferences(this)

        binding.textSizeSeekBar.apply {
            setOnSeekBarChangeListener(this@PreferenceTextSizeActivity)
            // Progress is set while max is still the default, then max clamps it. The explicit
            // handler call covers the case where setting progress fired no callback because the
            // value did not change.
            progress = s.getInt("MAIN_TEXT_SIZE", 17)
            max = 34
            onProgressChanged(this, progress, false)
        }

        binding.marginsSeekBar.apply {
            setOnSeekBarChangeListener(this@PreferenceTextSizeActivity)
            progress = s.getInt("MAIN_MARGINS", 15)
            max = 30
            onProgressChanged(this, progress, false)
        }

        binding.iconsSizeSeekBar.apply {
            setOnSeekBarChangeListener(this@PreferenceTextSizeActivity)
            progress = s.getInt("ICONS_SIZE", 50)
            max = 100
            // Calls the icon helper directly, with the same effect as the seek bar callback.
            applyChannelIconSize(progress)
        }

        binding.categoriesSizeSeekBar.apply {
            setOnSeekBarChangeListener(this@PreferenceTextSizeActivity)
            progress = s.getInt("CATS_SIZE", 50)
            max = 100
            applyCategoryIconSize(progress)
        }

        binding.programDividerCheckBox.apply {
            // The state is set before the listener is attached, so the helper is called once by
            // hand and the listener handles later changes.
            isChecked = s.getBoolean("IS_PROGRAM_DIVIDER", false)
            setProgramDividerVisible(isChecked)
            setOnCheckedChangeListener { _, checked -> setProgramDividerVisible(checked) }
        }

        binding.channelNameColorCheckBox.apply {
            isChecked = s.getBoolean("IS_CHANNEL_NAME_COLOR", true)
            setChannelNameColor(isChecked)
            setOnCheckedChangeListener { _, checked -> setChannelNameColor(checked) }
        }

        binding.oldProgressBarCheckBox.apply {
            // Only restored here and saved in onPause; the preview does not reflect it.
            isChecked = s.getBoolean("is_old_pr_bar", false)
        }

        binding.boldLiveCheckBox.apply {
            isChecked = s.getBoolean("is_bold_live", true)
            setOnCheckedChangeListener { _, _ -> updateProgramName() }
        }

        binding.liveBackgroundCheckBox.apply {
            isChecked = s.getBoolean("is_back_live", false)
            setOnCheckedChangeListener { _, _ -> updateProgramName() }
        }

        // Run once after both live check boxes are restored so the sample name reflects them
        // together.
        updateProgramName()
    }

    private fun updateProgramName() {
        val isBold = binding.boldLiveCheckBox.isChecked
        // The background applies only with bold on; unchecking bold disables the background box
        // but keeps its checked state, which onPause still saves.
        val isBackground = binding.boldLiveCheckBox.isChecked && binding.liveBackgroundCheckBox.isChecked
        binding.liveBackgroundCheckBox.isEnabled = isBold

        val live2 = findViewById<LinearLayout>(R.id.linearLayout2)
        val programName2 = live2.findViewById<TextView>(R.id.programName)
        // Resets the typeface so any bold comes only from the span.
        programName2.setTypeface(null, Typeface.NORMAL)

        programName2.text = if (isBold) {
            SpannableStringBuilder("Зимние юношеские олимпийские игры. Хоккей. Прямая трансляция из Швейцарии").apply {
                // Indexes 43 to 60 cover "Прямая трансляция" in the sample text, which is bolded,
                // enlarged by 5 percent and optionally highlighted.
                setSpan(StyleSpan(Typeface.BOLD), 43, 60, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(RelativeSizeSpan(1.05f), 43, 60, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                if (isBackground) setSpan(BackgroundColorSpan(liveBackgroundColor), 43, 60, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

        } else {
            "Зимние юношеские олимпийские игры. Хоккей. Прямая трансляция из Швейцарии"
        }
    }

    private fun applyCategoryIconSize(progress: Int) {
        // Height gets the full pixel size and width three fifths of it with integer division. Each
        // icon's params must be RelativeLayout params or the cast throws.
        val size = AppUtils.dpToPx(this, progress)

        categoryIcons.forEach {
            (it.layoutParams as RelativeLayout.LayoutParams).apply {
                height = size
                width = size * 3 / 5
            }
        }

        // Relayout is requested on the header and the margin layouts rather than on the icons
        // themselves.
        channelHeaderName.requestLayout()
        marginLayouts.forEach { it.requestLayout() }
    }

    private fun setupDateRow() {
        val live = findViewById<LinearLayout>(R.id.linearLayout1)

        val programDate = live.findViewById<TextView>(R.id.textView1)
        programDate.text = "суббота, 25 октября"

        // The date follows the main text size and its row follows the margin setting.
        mainTextViews.add(programDate)
        marginLayouts.add(live.findViewById<LinearLayout>(R.id.layoutForMargin))
    }

    private fun setupFirstProgramRow() {
        val live = findViewById<LinearLayout>(R.id.linearLayout2)

        val startTime = live.findViewById<TextView>(R.id.programTime)
        startTime.text = "12:00"
        val programName = live.findViewById<TextView>(R.id.programName)

        // The first row has no secondary texts. Its name text is set later by updateProgramName.
        listOf(startTime, programName).forEach { mainTextViews.add(it) }

        val programCategory = live.findViewById<ImageView>(R.id.programCategory)
        programCategory.apply {
            setImageResource(R.drawable.category_mask)
            // Tints the category mask with one palette entry so the icon shows a category color.
            setColorFilter(ColorPalette.categoryColors[6])
            visibility = View.VISIBLE
        }

        categoryIcons.add(programCategory)
        marginLayouts.add(live.findViewById(R.id.layoutForMargin))
    }

    private fun setupSecondProgramRow() {
        val future = findViewById<LinearLayout>(R.id.linearLayout3)

        val startTime = future.findViewById<TextView>(R.id.programTime2)
        startTime.text = "12:00"
        val endTime = future.findViewById<TextView>(R.id.programEndTime2)
        endTime.text = "12:30"
        val channel = future.findViewById<TextView>(R.id.programChannel2)
        channel.text = "1. Название канала"
        val programName = future.findViewById<TextView>(R.id.programName2)
        programName.text = "Название программы 1"

        listOf(startTime, programName).forEach { mainTextViews.add(it) }
        // End time and channel use the smaller secondary size from the text size handler.
        listOf(endTime, channel).forEach { secondaryTextViews.add(it) }

        val programCategory = future.findViewById<ImageView>(R.id.programCategory2)
        programCategory.apply {
            setImageResource(R.drawable.category_mask)
            setColorFilter(ColorPalette.categoryColors[0])
            visibility = View.VISIBLE
        }

        categoryIcons.add(programCategory)
        marginLayouts.add(future.findViewById(R.id.layoutForMargin))
    }

    private fun setupRequestLayout() {
        layoutForRequest = findViewById(R.id.layoutForRequest)
        // The channel number and name are bold and follow the main text size.
        val dr_channelNumber = layoutForRequest.findViewById<TextView>(R.id.dr_channelNumber)
        dr_channelNumber.setTypeface(null, Typeface.BOLD)
        dr_channelNumber.text = "16."

        channelHeaderName = layoutForRequest.findViewById(R.id.dr_channelName)
        channelHeaderName.setTypeface(null, Typeface.BOLD)
        channelHeaderName.text = "Матч! Страна"

        listOf(dr_channelNumber, channelHeaderName).forEach { mainTextViews.add(it) }

        channelIcon = layoutForRequest.findViewById<ImageView>(R.id.dr_channelIcon)
        channelIcon.setImageResource(R.drawable._100052)
    }

    private fun applyChannelIconSize(progress: Int) {
        val size = AppUtils.dpToPx(this, progress)

        (channelIcon.layoutParams as LayoutParams).apply {
            height = size
            width = size
        }
        layoutForRequest.requestLayout()
        channelHeaderName.requestLayout()
        marginLayouts.forEach { it.requestLayout() }
    }

    private fun setChannelNameColor(colored: Boolean) {
        // scrollView is nullable in the binding; when it is absent or lacks the channel view,
        // nothing changes.
        binding.scrollView?.findViewById<TextView>(R.id.programChannel2)?.setTextColor(if (colored) channelNameColor else defaultTextColor)
    }

    private fun setProgramDividerVisible(visible: Boolean) {
        // All three dividers switch together. GONE also removes their space from the layout.
        binding.programDivider1.visibility = if (visible) View.VISIBLE else View.GONE
        binding.programDivider2.visibility = if (visible) View.VISIBLE else View.GONE
        binding.programDivider3.visibility = if (!visible) View.GONE else View.VISIBLE
    }

    companion object
}

/*
 * Shows one program's details in a scrollable page: start and end time, date, a live progress bar,
 * the title, category, ratings, credits, description and a set of loaded images. newInstance packs
 * the program and flags into arguments; onCreateView reads them, loads theme colours and text
 * sizes once, and fills only the views whose data is present. onCreateView also collects image
 * URLs, which onActivityCreated hands to an ImagesViewModel whose bitmaps are appended to
 * imagesLayout. The fragment observes its own lifecycle, so ON_START and ON_STOP start and stop
 * that model's reading; a parent that is a PositionProvider makes reading run only while this page
 * is the selected one.
 */
package obvirel.TVGuide

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider

import cb.ImagesViewModel

import java.text.SimpleDateFormat
import java.util.Date

import obvirel.TVGuide.m.Channel

import ta.CategoryNames
import ta.PositionProvider
import ta.RepeatDialog

import ya.AppUtils

/**
 * Registers itself as a LifecycleObserver in onCreate, so the annotated startReaderTask and
 * stopReaderTask run on ON_START and ON_STOP.
 */
class ProgramDetailsFragment : Fragment(), LifecycleObserver {

    companion object {
        /**
         * A bottomPadding of -1 keeps the layout's own bottom padding; any other value is taken as
         * dp. The position is compared with the pager position in onPageSelected, so the default
         * -10 starts reading only if the parent reports -10.
         */
        fun newInstance(
            programItem: ProgramItem,
            isBlockTime: Boolean,
            isRepeat: Boolean,
            bottomPadding: Int = -1,
            position: Int = -10
        ): ProgramDetailsFragment {
            val suffix = ProgramDetailsFragment()
            val arguments = Bundle()
            arguments.putParcelable("programItem", programItem)
            arguments.putBoolean("isBlockTime", isBlockTime)
            arguments.putBoolean("isRepeat", isRepeat)
            arguments.putInt("bottomPadding", bottomPadding)
            arguments.putInt("position", position)
            suffix.arguments = arguments
            return suffix
        }
    }

    private lateinit var mainView: View
    private var timeBackgroundResId: Int = 0
    private var textColorHint: Int = 0
    private var textColorPrimary: Int = 0
    /**
     * These five sizes are in dp and are all derived from one base size by applyTextScale.
     */
    private var mainTextSize: Float = 0.toFloat()
    private var timeTextSize: Float = 0.toFloat()
    private var endTimeTextSize: Float = 0.toFloat()
    private var categoryTextSize: Float = 0.toFloat()
    private var dateTextSize: Float = 0.toFloat()
    private var boldLiveEnabled: Boolean = true
    private var backLiveEnabled: Boolean = false
    private var liveBackgroundColor: Int = 0
    private var readerViewModel: ImagesViewModel? = null
    /**
     * Set in onCreateView and read in onActivityCreated, which runs later; it stays null when the
     * program has no categories, and every readerViewModel call is then a no-op.
     */
    private var imageUrls: ArrayList<String>? = null
    private lateinit var imagesLayout: LinearLayout

    /**
     * With the default base of 17 this gives time 19.04, end time 16.15, category 15.3 and date
     * 13.6.
     */
    private fun applyTextScale(scale: Float) {
        mainTextSize = scale
        timeTextSize = scale * 1.12f
        endTimeTextSize = scale * 0.95f
        categoryTextSize = scale * 0.9f
        dateTextSize = scale * 0.8f
    }

    private fun loadStyleAttributes() {
        // Runs once per fragment instance; if the theme resolves time_background to 0, the guard
        // never trips and the attributes are read again on every view creation.
        if (timeBackgroundResId != 0) return
        val styledAttributes = requireActivity().theme.obtainStyledAttributes(
            intArrayOf(
                android.R.attr.textColorPrimary,
                android.R.attr.textColorHint,
                R.attr.time_background,
                R.attr.liveBackgroundColor
            )
        )
        // Indexes 0 to 3 follow the order of the attribute array above, so adding or reordering an
        // attribute means changing these indexes too.
        textColorPrimary = styledAttributes.getColor(0, 0)
        textColorHint = styledAttributes.getColor(1, 0)
        timeBackgroundResId = styledAttributes.getResourceId(2, 0)
        liveBackgroundColor = styledAttributes.getColor(3, 0)
        styledAttributes.recycle()

        val context = requireActivity()
        val sharedPreferences = AppUtils.preferences(context)
        applyTextScale(sharedPreferences.getInt("MAIN_TEXT_SIZE", 17).toFloat())

        boldLiveEnabled = sharedPreferences.getBoolean("is_bold_live", true)
        backLiveEnabled = sharedPreferences.getBoolean("is_back_live", false)
    }

    private fun updateImages(images: ArrayList<Bitmap>) {
        // Only bitmaps beyond the current child count are added, so a list that grows across
        // emissions gets only its new entries appended. Bitmaps already shown are never replaced,
        // even if an earlier entry changes.
        for (index in imagesLayout.childCount until images.size) {
            val imageView = ImageView(activity)
            imageView.adjustViewBounds = true
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setImageBitmap(images[index])
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each image fills the width and takes
            // its height from its bounds.
            imagesLayout.addView(imageView, -1, -2)
        }
    }

    private fun focusOnLongClick(textView: TextView, view: View): Boolean {
        textView.isFocusableInTouchMode = true
        // Returning false leaves the long press unconsumed, so the TextView's own selection
        // handling still runs now that it can take focus.
        return false
    }

    private fun openKinopoisk(view: String, v: View?) {
        // An ActivityNotFoundException from a device with no handler for the view intent is only
        // printed, so the tap does nothing instead of crashing.
        try {
            startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://www.kinopoisk.ru/film/$view")))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun openImdb(view: String, v: View?) {
        try {
            // A value already starting with a full web address is opened as is; any other value is
            // treated as a title id and appended to the title path.
            val link = if (view.startsWith("http://www")) view else "http://www.imdb.com/title/$view"
            startActivity(Intent("android.intent.action.VIEW", Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun showRepeatDialog(view: ProgramItem, v: View?) {
        // The tag check stops a second dialog from opening on a quick double tap while one is
        // already showing.
        if (parentFragmentManager.findFragmentByTag("ProgramRepeatDialog") == null) {
            // The channel name is the text after the first ". ", so "5. Name" gives "Name";
            // without that separator indexOf returns -1 and the substring starts at index 1.
            RepeatDialog.newInstance(Channel(-1, view.id, view.id, view.channelDisplayName.substring(view.channelDisplayName.indexOf(". ") + 2), view.channelDisplayName.substring(view.channelDisplayName.indexOf(". ") + 2), view.episodeNumber, view.duration, 0), view.name).show(parentFragmentManager, "ProgramRepeatDialog")
        }
    }

    private fun expandTouchArea(text: TextView, parent: View) {
        // Example: with a 100 px minimum and a 30 px wide hit rect, diffX is 35, so the rect is
        // widened to 100 px centred on the text.
        val minSize = AppUtils.dpToPx(text.context, 50)
        val textHit = Rect()
        text.getHitRect(textHit)
        if (textHit.width() < minSize) {
            val diffX = (minSize - textHit.width()) / 2
            textHit.left -= diffX
            textHit.right += diffX
        }
        if (textHit.height() < minSize) {
            val diffY = (minSize - textHit.height()) / 2
            textHit.top -= diffY
            textHit.bottom += diffY
        }
        // A parent holds only one TouchDelegate, so this replaces any delegate already set on it.
        parent.touchDelegate = TouchDelegate(textHit, text)
    }

    private fun onItemClick(value: ProgramItem, view: View) {
        val activity = activity
        if (activity is RemindersActivityBase) {
            activity.addReminderWithDefaults(value)
        }
    }

    private fun onItemLongClick(value: ProgramItem, view: View): Boolean {
        val activity = activity
        if (activity is RemindersActivityBase) {
            activity.showProgramActions(value, view)
        }
        // Returns true even when the host activity is not a RemindersActivityBase, so the long
        // press is always consumed.
        return true
    }


    fun onPageSelected(position: Int) {
        // Ignored before STARTED, so a pager callback on a stopped page cannot start reading;
        // startReaderTask also calls this at ON_START.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            if (requireArguments().getInt("position") == position) {
                readerViewModel?.startReading()
            } else {
                readerViewModel?.stopReading()
            }
        }
    }

    fun updateProgramItem(item: ProgramItem) {
        val oldValue = requireArguments().getParcelable<ProgramItem>("programItem")
        // Applies only when the given item equals the one stored in the arguments; the repeat
        // count is copied onto the stored item, so later reads of the arguments see it. It needs
        // mainView, so it must not be called before onCreateView.
        if (oldValue == null || oldValue != item) return

        oldValue.repeatCount = item.repeatCount
        mainView.findViewById<TextView>(R.id.detailsTime).setBackgroundResource(if (item.isRepeated) timeBackgroundResId else 0)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val categories = imageUrls

        if (categories != null) {
            // Scoped to this fragment, so the same model and its images survive configuration
            // changes; the observer is tied to viewLifecycleOwner and goes away with the view.
            val currentViewModel = ViewModelProvider(this).get(ImagesViewModel::class.java)
            currentViewModel.setUrls(categories)
            currentViewModel.getImages().observe(viewLifecycleOwner) { updateImages(it) }
            readerViewModel = currentViewModel
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        loadStyleAttributes()

        val value = requireArguments().getParcelable<ProgramItem>("programItem")!!
        // isBlockTime hides the progress bar and disables the click handlers on the start time.
        val fass = requireArguments().getBoolean("isBlockTime", false)


        // Inflated with a null parent, so the layout root gets no parent layout params at
        // inflation time.
        mainView = inflater.inflate(R.layout.program_details_fragment, null)

        val main_layout: ConstraintLayout = mainView.findViewById(R.id.main_layout)
        val bp = requireArguments().getInt("bottomPadding")
        main_layout.setPadding(main_layout.paddingLeft, main_layout.paddingTop, main_layout.paddingRight,
            if (bp == -1) main_layout.paddingBottom else AppUtils.dpToPx(requireActivity(), bp))

        var endTime = value.endTime
        // Without an end time, both the date and the progress bar are left at their layout
        // defaults.
        if (endTime != null) {
            val date = mainView.findViewById<TextView>(R.id.detailsDate)
            date.text = SimpleDateFormat("EE, dd MMMM").format(value.startTime)
            date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateTextSize)

            // прогрессбар
            if (!fass) {
                val now = Date()
                val startTime = value.startTime
                var progress = -1
                if (startTime != null && startTime.before(now) && endTime.after(now)) {
                    // Example: a 10:00 to 11:00 program viewed at 10:30 gives 30 * 100 / 60 = 50.
                    // Just after the start the result is clamped up to 2, so a running program
                    // always shows some progress.
                    progress = Math.max(2, ((now.time - startTime.time) * 100 / (endTime.time - startTime.time)).toInt())
                }
                val progressBar: ProgressBar = mainView.findViewById(R.id.detailsProgress)
                // A program that has not started, has ended or has no start time keeps -1, and the
                // bar is hidden.
                if (progress >= 0) {
                    progressBar.progress = progress
                    progressBar.visibility = View.VISIBLE
                } else {
                    progressBar.visibility = View.GONE
                }
            }
        }

        val timeText = mainView.findViewById<TextView>(R.id.detailsTime)
        timeText.text = value.startTimeText
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, timeTextSize)
        timeText.setBackgroundResource(if (value.isRepeated) timeBackgroundResId else 0)
        // Favourites use the hint colour and others the primary colour; the end time uses the same
        // rule below.
        timeText.setTextColor(if (value.isFavorite) textColorHint else textColorPrimary)

        if (!fass) {
            timeText.isClickable = true
            timeText.setOnClickListener { view -> onItemClick(value, view) }
            timeText.setOnLongClickListener { view -> onItemLongClick(value, view) }

            // пытаемся расширить область нажатия на время
            val parent = timeText.parent as View
            // Posted so that the hit rect is measured after layout; before layout it would be
            // empty.
            parent.post { expandTouchArea(timeText, parent) }
        }

        val endTimeText = value.endTimeText
        if (endTimeText != null) {
            val endTimeText1 = mainView.findViewById<TextView>(R.id.detailsEndTime)
            endTimeText1.text = endTimeText
            endTimeText1.visibility = View.VISIBLE
            endTimeText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, endTimeTextSize)
            endTimeText1.setTextColor(if (value.isFavorite) textColorHint else textColorPrimary)
        }

        val title = mainView.findViewById<TextView>(R.id.detailsName)
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, timeTextSize)
        // The span covers the 17 characters of the matched phrase, found case-insensitively.
        // Highlighting happens only when bold live is enabled and position equals 7; otherwise the
        // plain name is shown.
        title.text = if (!boldLiveEnabled || value.position != 7) value.name else SpannableStringBuilder(value.name).apply {
                    val directPosition = value.name.indexOf("прямая трансляция", 0, true)

                    if (directPosition != -1) {
                        setSpan(StyleSpan(Typeface.BOLD), directPosition, directPosition + 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        setSpan(RelativeSizeSpan(1.05f), directPosition, directPosition + 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                        if (backLiveEnabled)
                            setSpan(BackgroundColorSpan(liveBackgroundColor), directPosition, directPosition + 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }

        title.setTextIsSelectable(true)
        // Below API 28 the selectable title starts unfocusable in touch mode and becomes focusable
        // only on a long click.
        if (Build.VERSION.SDK_INT < 28) {
            title.isFocusableInTouchMode = false
            title.setOnLongClickListener { view -> focusOnLongClick(title, view) }
        }

        if (value.position >= 0 || value.url != null) {
            val category = mainView.findViewById<TextView>(R.id.detailsCategory)
            // nameOf may yield null, which listOfNotNull drops; for example, a name "X" and url
            // "16" give "X 16+".
            val text = listOfNotNull(
                CategoryNames.nameOf(value.position),
                if (value.url != null) "${value.url}+" else null
            ).joinToString(" ")
            category.text = text
            category.visibility = View.VISIBLE
            category.setTextSize(TypedValue.COMPLEX_UNIT_DIP, categoryTextSize)
        }


        // The view is shown if either the rating or the link exists; with only a link, it keeps
        // its layout text but still opens the page on tap.
        if (value.kinopoisk != null || value.kinopoiskUrl != null) {
            val kinopoiskRatingText = mainView.findViewById<TextView>(R.id.kinopoiskRating)
            kinopoiskRatingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mainTextSize)
            kinopoiskRatingText.visibility = View.VISIBLE

            value.kinopoisk?.let { kinopoisk -> kinopoiskRatingText.text = "КиноПоиск: $kinopoisk" }
            value.kinopoiskUrl?.let { kinopoiskUrl ->
                kinopoiskRatingText.setOnClickListener({ v -> openKinopoisk(kinopoiskUrl, v) }) }
        }

        if (value.imdb != null || value.imdbUrl != null) {
            val imdbRatingText = mainView.findViewById<TextView>(R.id.imdbRating)
            imdbRatingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mainTextSize)
            imdbRatingText.visibility = View.VISIBLE

            value.imdb?.let { imdb -> imdbRatingText.text = "IMDb: $imdb" }
            value.imdbUrl?.let { imdbUrl -> imdbRatingText.setOnClickListener({ v -> openImdb(imdbUrl, v) }) }
        }

        // posterUrl and studio are joined with two spaces into the year view, which stays hidden
        // when both are null or blank.
        val tmp = listOfNotNull(value.posterUrl, value.studio).joinToString("  ")
        if (tmp.isNotBlank()) {
            val yearText = mainView.findViewById<TextView>(R.id.detailsYear)
            yearText.text = tmp
            yearText.visibility = View.VISIBLE
            yearText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mainTextSize)
        }

        val actors = value.actors
        // actors fill the detailsDirectors view under the detailsDirector label, and writers below
        // fill detailsActors.
        if (actors != null) {
            val directorLabel = mainView.findViewById<TextView>(R.id.detailsDirector)
            directorLabel.visibility = View.VISIBLE
            directorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, categoryTextSize)

            val directorName = mainView.findViewById<TextView>(R.id.detailsDirectors)
            directorName.visibility = View.VISIBLE
            directorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, endTimeTextSize)
            directorName.text = actors.joinToString(",   ")
        }

        val actors2 = value.writers
        if (actors2 != null) {
            val actorLabel = mainView.findViewById<TextView>(R.id.detailsActor)
            actorLabel.visibility = View.VISIBLE
            actorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, categoryTextSize)

            val actorName = mainView.findViewById<TextView>(R.id.detailsActors)
            actorName.visibility = View.VISIBLE
            actorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, endTimeTextSize)
            actorName.text = actors2.joinToString(",   ")
        }

        val guests = value.guests
        if (guests != null) {
            val genresView = mainView.findViewById<TextView>(R.id.detailsGenres)
            // Uses the default ", " separator and upper-cases the first letter of each guest.
            genresView.text = guests.joinToString { it.capitalize() }
            genresView.visibility = View.VISIBLE
            genresView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, categoryTextSize)
        }

        val subtitle = value.subtitle
        if (subtitle != null) {
            val description = mainView.findViewById<TextView>(R.id.detailsDesc)
            description.visibility = View.VISIBLE
            description.text = "\t$subtitle"
            description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, endTimeTextSize)
        }

        endTime = value.endTime
        // The repeat button appears only when the program has an end time and the fragment was
        // created with isRepeat set.
        if (endTime != null && requireArguments().getBoolean("isRepeat", false)) {
            val repeatButton = mainView.findViewById<View>(R.id.repeatButton)
            repeatButton.visibility = View.VISIBLE
            repeatButton.setOnClickListener { view -> showRepeatDialog(value, view) }
        }

        val categories = value.categories
        // An empty category list leaves imageUrls unset, so no ImagesViewModel is created and no
        // images load.
        if (categories.isNotEmpty()) imageUrls = categories

        // Assigned before the view is returned, so it is ready before the images observer added in
        // onActivityCreated can call updateImages.
        imagesLayout = mainView.findViewById(R.id.images_layout)

        return mainView
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startReaderTask() {
        val parent = parentFragment
        // With a PositionProvider parent, reading starts only if this fragment's position is the
        // current one; otherwise reading starts unconditionally.
        if (parent is PositionProvider) onPageSelected(parent.currentPosition()) else readerViewModel?.startReading()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopReaderTask() {
        readerViewModel?.stopReading()
    }

}

/*
 * Supplies the rows of a collection widget that lists upcoming reminders. onDataSetChanged reads
 * the text size, numbering and color preferences into fields. It then builds a flat list of date
 * header strings and WidgetProgramLite rows and swaps that list into items. getCount and getViewAt
 * read that list and the cached style fields, so rows reflect the values captured at the latest
 * refresh.
 */
package app.widget2

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.permission.AppUtils
import com.zalnotix.tvguide.TVGuideApplication
import java.text.SimpleDateFormat
import java.util.Date
import obvirel.TVGuide.R

class WidgetRemoteViewsFactory(private val context: Context) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Holds String date headers and WidgetProgramLite rows in display order. It is replaced as a
     * whole only after a refresh has finished building the new list.
     */
    private val items = ArrayList<Any>()
    private var textSize: Int = 0
    private var numberedPrograms: Boolean = false

    /**
     * Null means the layout's own color is kept; these are set only when the widget theme is
     * "own".
     */
    private var dateTextColor: Int? = null
    private var dateBackgroundColor: Int? = null
    private var programTextColor: Int? = null
    private var programTimeColor: Int? = null
    private var programBackgroundColor: Int? = null

    override fun getCount(): Int = items.size

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getLoadingView(): RemoteViews = RemoteViews(context.packageName, R.layout.widget_loading_view)

    override fun getViewAt(position: Int): RemoteViews? {
        val item = items.getOrNull(position) ?: return null

        return when (item) {
            is WidgetProgramLite -> {
                RemoteViews(context.packageName, R.layout.widget_item_program).apply {
                    setTextViewText(R.id.prog_header, item.header)
                    setTextViewText(R.id.prog_time, item.time)
                    setTextViewText(R.id.prog_end_time, item.endTime)
                    setTextViewText(R.id.prog_name, item.name)

                    // Only the program id is added here; the framework merges it into the click
                    // template of the collection view.
                    val fillIntent = Intent().apply {
                        putExtra("programId", item.programId)
                    }
                    setOnClickFillInIntent(R.id.widget_item_parent, fillIntent)

                    // Sizes are offsets from fixed bases: with a text size preference of 2, the
                    // header and end time get 13 and the time and name get 16.
                    setFloat(R.id.prog_header, "setTextSize", (11 + textSize).toFloat())
                    setFloat(R.id.prog_time, "setTextSize", (14 + textSize).toFloat())
                    setFloat(R.id.prog_end_time, "setTextSize", (11 + textSize).toFloat())
                    setFloat(R.id.prog_name, "setTextSize", (14 + textSize).toFloat())

                    programTextColor?.let { setTextColor(R.id.prog_header, it) }
                    programTimeColor?.let {
                        setTextColor(R.id.prog_time, it)
                        setTextColor(R.id.prog_end_time, it)
                        setTextColor(R.id.prog_name, it)
                    }
                    programBackgroundColor?.let { setInt(R.id.widget_item_parent, "setBackgroundColor", it) }
                }
            }
            is String -> { // Date item
                RemoteViews(context.packageName, R.layout.widget_item_date).apply {
                    setTextViewText(R.id.date_name, item)
                    setFloat(R.id.date_name, "setTextSize", (11 + textSize).toFloat())

                    dateTextColor?.let { setTextColor(R.id.date_name, it) }
                    dateBackgroundColor?.let { setInt(R.id.widget_item_parent, "setBackgroundColor", it) }
                }
            }
            else -> null
        }
    }

    /**
     * Must match the number of distinct layouts returned by getViewAt, which are the date layout
     * and the program layout.
     */
    override fun getViewTypeCount(): Int = 2 // Date and Program items

    override fun hasStableIds(): Boolean = false

    override fun onCreate() { }

    override fun onDataSetChanged() {
        textSize = AppUtils.getIntPref(context, "text_size_widget", 0)
        numberedPrograms = AppUtils.getBooleanPref(context, "cnlhdnmr", false)

        val defaultWidgetTheme = context.getString(R.string.widget_theme_default)
        val widgetTheme = AppUtils.getStringPref(context, "widget_theme", defaultWidgetTheme)

        // Any other theme clears the colors, so rows fall back to the layout defaults; each stored
        // color falls back to ColorDefaults when it is unset.
        if (widgetTheme == "own") {
            dateTextColor = AppUtils.getIntPref(context, "cw_dt", ColorDefaults.dateTextColor)
            dateBackgroundColor = AppUtils.getIntPref(context, "cw_db", ColorDefaults.dateBackgroundColor)
            programTextColor = AppUtils.getIntPref(context, "cw_ct", ColorDefaults.programTextColor)
            programTimeColor = AppUtils.getIntPref(context, "cw_pt", ColorDefaults.programTimeColor)
            programBackgroundColor = AppUtils.getIntPref(context, "cw_pb", ColorDefaults.programBackgroundColor)
        } else {
            dateTextColor = null
            dateBackgroundColor = null
            programTextColor = null
            programTimeColor = null
            programBackgroundColor = null
        }

        val newItems = ArrayList<Any>()
        // Starting empty means the first reminder always gets a date header.
        var lastDate = ""

        val settingsStore = (context.getApplicationContext() as TVGuideApplication).settingsStore
        val hourFormat = SimpleDateFormat("HH:mm")
        val dateFormat = SimpleDateFormat("EEEE, dd MMMM")

        val reminders = settingsStore.getUpcomingReminders()

        for (reminder in reminders) {
            val start = reminder.start
            var channelName = reminder.channelName
            val date = Date(start)
            val dateString = dateFormat.format(date).let { str ->
                when {
                    // Today and tomorrow get a prefix, and the prefix is part of the header string
                    // compared below.
                    dates.isToday(date) -> "Сегодня, $str"
                    dates.isTomorrow(date) -> "Завтра, $str"
                    else -> str
                }
            }

            // A header is added whenever the date differs from the previous reminder's date, so
            // reminders on Mon, Mon and Tue give [Mon, p1, p2, Tue, p3]; a date that comes back
            // later in the list gets another header.
            if (dateString != lastDate) {
                newItems.add(dateString)
                lastDate = dateString
            }

            // The channel number is put before the channel name only when the "cnlhdnmr"
            // preference is false.
            if (!numberedPrograms) {
                channelName = "${reminder.channelNumber}. $channelName"
            }

            // The subtitle is appended directly to the name with no separator, and a null subtitle
            // adds nothing.
            val item = WidgetProgramLite(
                programId = reminder.programId,
                name = reminder.name + reminder.subTitle.orEmpty(),
                time = hourFormat.format(date),
                endTime = hourFormat.format(Date(reminder.stop)),
                header = channelName,
            )
            newItems.add(item)
        }

        // Swapping only after the loop keeps the previous rows if reading reminders or preferences
        // throws.
        items.clear()
        items.addAll(newItems)
    }

    override fun onDestroy() { }
}

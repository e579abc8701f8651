/*
 * Routes one `invoke(input)` call to one of several unrelated jobs, chosen by `opcode`, with
 * `firstArg` and `secondArg` holding the context that job needs. Most database kinds (0, 1, 2, 4,
 * 5, 6, 23, 24) treat `input` as an open `SQLiteConnection` and run a raw statement or an insert
 * adapter. Kind 3 ignores `input` and opens its own blocking transactions. Kinds 7 and 8 push
 * values into a `MediatorLiveData`; kinds 10 to 14 and 17 bind loaded models into a fragment's or
 * dialog's views and adapters; kind 18 cancels a job and relays a constraint state to a producer.
 * The private extension properties at the end give readable names to model and fragment fields
 * that those kinds read and write.
 */
package app.channels

import android.animation.LayoutTransition
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.MediatorLiveData
import androidx.recyclerview.widget.RecyclerView
import app.category.CategoryHelper
import app.details.ActionClickListener
import app.details.AlarmVisibilityHandler
import app.details.ChannelListAdapter
import app.details.DispatchClickListener
import app.details.ExternalLinkClickListener
import app.details.ProgramDetailFragment
import app.filter.BaseFilterFragment
import app.filter.DayClick
import app.filter.FilterEditFragment
import app.imagecache.LogoTarget
import app.lists.ListCommitAction
import app.model.ChannelSetEntity
import app.model.ChannelTag
import app.model.FilterEntity
import app.model.Provider
import app.model.Suggestion
import app.model.TagCD
import app.permission.AppUtils
import app.program.Program
import app.program.ProgramDetail
import app.tasks.FunctionRunnable
import app.ui.ChannelSetAddFragment
import channels.ui.ChannelPreviewDialog
import app.util.show
import app.util.collapse
import androidx.room.RoomRawQuery
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.model.WorkTypeConverters
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import com.zalnotix.tvguide.imagecache.ImageViewAsync
import kotlin.jvm.internal.Ref
import obvirel.TVGuide.R

/**
 * A single one-argument function whose behaviour is selected by [opcode].
 */
class DispatchingLambda(
    val firstArg: Any?,
    val opcode: Int,
    val secondArg: Any?
) : Function1<Any?, Any?> {

    /**
     * Reorders its arguments into the primary constructor, so in this form `firstArg` is always a
     * `String`. A call whose second argument is a `String` and third an `Int` resolves here, not
     * to the primary constructor.
     */
    constructor(secondArg: Any?, firstArg: String, opcode: Int) :
            this(firstArg, opcode, secondArg)

    /**
     * Every kind casts its arguments with `as`, so a wrong pairing of opcode and argument types
     * throws `ClassCastException` inside `invoke`. Opcodes with no branch (9, 15, 16, 19 to 22,
     * and any other value) fall to `else` and return `Unit`. Kinds 0 and 23 return a real value;
     * every other kind returns `Unit`.
     */
    override fun invoke(input: Any?): Any? = when (opcode) {
        0 -> {
            // `firstArg` is the SQL text and `secondArg` supplies the binding function for its
            // parameters. The result is the text of column 0 from each row, in step order, so a
            // query with no rows yields an empty list.
            val sql = firstArg as String
            val query = secondArg as RoomRawQuery
            val connection = input as SQLiteConnection
            val statement = connection.prepare(sql)
            try {
                // Parameters must be bound after `prepare` and before the first `step`, which is
                // why the binding function runs here on the prepared statement.
                query.getBindingFunction().invoke(statement)
                val arrayList = ArrayList<Any?>()
                while (statement.step()) {
                    arrayList.add(statement.getText(0))
                }
                arrayList
            } finally {
                // Closing in `finally` releases the statement even when binding or stepping
                // throws.
                statement.close()
            }
        }

        // Kinds 1, 2, 4, 5 and 6 share one shape: `input` is the connection, and `secondArg` is
        // inserted through an insert adapter reached from `firstArg`, on the caller's connection
        // and therefore inside whatever transaction the caller holds.
        1 -> {
            (firstArg as ProgramDao).__insertAdapterOfProgramVersion.insert(input as SQLiteConnection, secondArg as ChannelTag)
            Unit
        }

        2 -> {
            val suggestion = secondArg as Suggestion
            (firstArg as CacheHolder).cache.insert(input as SQLiteConnection, suggestion)
            Unit
        }

        3 -> {
            val channelStore = secondArg as ChannelStore
            val str = firstArg as String
            // These are two separate `performBlocking` calls with the same key, each a
            // non-read-only block run in its own transaction. The block built with 13 runs and
            // commits before the one built with 14 starts, so a failure in the second does not
            // undo the first.
            performBlocking(channelStore.database, false, true, AppDatabaseQuery(str, 13))
            performBlocking(channelStore.database, false, true, AppDatabaseQuery(str, 14))
            Unit
        }

        4 -> {
            (firstArg as ChannelStore).reminderCache.insert(input as SQLiteConnection, secondArg as TagCD)
            Unit
        }

        5 -> {
            val channelStore = firstArg as ChannelStore
            channelStore.channelsCache.insert(input as SQLiteConnection, secondArg as ChannelSetEntity)
            Unit
        }

        6 -> {
            val channelStore = firstArg as ChannelStore
            val settingsEntity = secondArg as FilterEntity
            channelStore.settingsCache.insert(input as SQLiteConnection, settingsEntity)
            Unit
        }

        7 -> {
            // `secondArg` maps each incoming value before it is stored. `setValue` must run on the
            // main thread, so this kind is only usable from a main-thread source.
            val mutableLiveData = firstArg as MediatorLiveData<Any?>
            mutableLiveData.setValue((secondArg as Function1<Any?, Any?>).invoke(input))
            Unit
        }

        8 -> {
            val mutableLiveData = firstArg as MediatorLiveData<Any?>
            val ref = secondArg as Ref.BooleanRef
            val value = mutableLiveData.value
            // Stores `input` only when the forced flag is set or the value differs from the
            // current one. Example: with `ref.element` true and current value 5, input 5 is still
            // stored and the flag is cleared, so a later 5 is dropped while a 6 is stored. A null
            // input over a null value is stored only while the flag is set.
            if (ref.element || (value == null && input != null) || (value != null && !value.equals(input))) {
                ref.element = false
                mutableLiveData.setValue(input)
            }
            Unit
        }

        10 -> {
            val managementFragment = firstArg as ProgramDetailFragment
            // `secondArg` is the saved-state bundle and is null on a first creation; the fragment
            // arguments are read separately below.
            val bundle = secondArg as Bundle?
            val program = input as ProgramDetail
            // If the fragment has no arguments, the strings default to `""` and the numbers to 0.
            // `Bundle.getInt` already returns 0 for a missing key.
            val bundle2 = managementFragment.arguments
            program.episodeName = bundle2?.getString("channelName") ?: ""
            program.channelNumber = bundle2?.getInt("channelNumber") ?: 0
            program.timeshift = bundle2?.getInt("timeshift") ?: 0
            program.channelUUID = bundle2?.getString("channelUUID") ?: ""
            program.channelBothId = bundle2?.getString("channelBothId") ?: ""
            // `getBoolean` on a non-null bundle never returns null, so the saved-state value wins
            // whenever a saved bundle exists, even when the key is absent (then false). The
            // arguments are consulted only when there is no saved state.
            program.hasAlarm = bundle?.getBoolean("hasAlarm") ?: bundle2?.getBoolean("hasAlarm") ?: false
            program.isInTags = bundle?.getBoolean("isInTags") ?: bundle2?.getBoolean("isInTags") ?: false
            // The model is stored on the fragment before the view check, so it is kept even when
            // the view does not exist yet.
            managementFragment.program = program
            // With no override, setTextSize(float) sizes text in sp. With an override, dip is
            // used and the override is added to the base size. Example: override 2 makes
            // the header 17dip instead of 15sp.
            val textSizeOverride = managementFragment.textSizeOverride
            val view = managementFragment.view
            // With no view, only the model fields above change and nothing is bound.
            if (view != null) {
                val textView = view.findViewById<TextView>(R.id.prog_header)
                if (textSizeOverride == null) {
                    textView.setTextSize(15f)
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 15f)
                }
                textView.setText(program.dateLabel2)
                managementFragment.bindProgram(program)
                val textView2 = view.findViewById<TextView>(R.id.prog_back_time)
                if (textSizeOverride == null) {
                    textView2.setTextSize(18f)
                } else {
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 18f)
                }
                val textView3 = view.findViewById<TextView>(R.id.prog_time)
                if (textSizeOverride == null) {
                    textView3.setTextSize(18f)
                } else {
                    textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 18f)
                }
                textView3.setText(program.time)
                val textView4 = view.findViewById<TextView>(R.id.prog_end_time)
                if (textSizeOverride == null) {
                    textView4.setTextSize(12f)
                } else {
                    textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 12f)
                }
                textView4.setText(program.endTime)
                // `ActionClickListener` receives indexes 0 to 4 for the time, repeat, tags,
                // channel and share rows respectively; keep these in step with its handling.
                view.findViewById<View>(R.id.prog_time_button).setOnClickListener(ActionClickListener(managementFragment, program, 0))
                val progressBar = view.findViewById<ProgressBar>(R.id.prog_progress)
                // A progress of -1 hides the bar entirely; any other value shows it and applies
                // that value.
                if (program.progress() == -1) {
                    progressBar.collapse()
                } else {
                    progressBar.show()
                    progressBar.setProgress(program.progress())
                }
                // Collects up to three parts of a summary line: the category name, `channelTitle`
                // with a `+` appended, and `description`. For example, parts `"A"`, `"12+"` and
                // `"B"` are shown as `"A   12+   B"`.
                val arrayList = ArrayList<String>()
                val num = program.category
                if (num != null) {
                    // A category with no entry in the colour map leaves the colour strip as it is;
                    // a missing name simply drops that part from the summary.
                    val color = managementFragment.categoryHelper.colors[num] as Int?
                    if (color != null) {
                        val findViewById = view.findViewById<View>(R.id.prog_category)
                        findViewById.setBackgroundColor(color)
                        findViewById.show()
                    }
                    val categoryName = CategoryHelper.names[num] as String?
                    if (categoryName != null) {
                        arrayList.add(categoryName)
                    }
                }
                val str = program.channelTitle
                if (str != null) {
                    arrayList.add("${str}+")
                }
                val str2 = program.description
                if (str2 != null) {
                    arrayList.add(str2)
                }
                // The summary view is revealed only when at least one part exists; otherwise it is
                // left as it is.
                if (arrayList.isNotEmpty()) {
                    val textView5 = view.findViewById<TextView>(R.id.prog_category_name_age_genres)
                    if (textSizeOverride == null) {
                        textView5.setTextSize(14.0f)
                    } else {
                        textView5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 14.0f)
                    }
                    textView5.setText(arrayList.joinToString("   "))
                    textView5.show()
                }
                // The repeat, tags, channel and share rows are styled and given click listeners
                // for every program, whether or not any of their data is present.
                val findViewById2 = view.findViewById<View>(R.id.prog_repeat)
                val textView6 = findViewById2.findViewById<TextView>(R.id.prog_repeat_textview)
                if (textSizeOverride == null) {
                    textView6.setTextSize(14.0f)
                } else {
                    textView6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 14.0f)
                }
                val textView7 = findViewById2.findViewById<TextView>(R.id.prog_repeat_back_text)
                if (textSizeOverride == null) {
                    textView7.setTextSize(16.0f)
                } else {
                    textView7.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 16.0f)
                }
                findViewById2.setOnClickListener(ActionClickListener(managementFragment, program, 1))
                val findViewById3 = view.findViewById<View>(R.id.prog_tags)
                val textView8 = findViewById3.findViewById<TextView>(R.id.prog_tags_textview)
                if (textSizeOverride == null) {
                    textView8.setTextSize(14.0f)
                } else {
                    textView8.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 14.0f)
                }
                val textView9 = findViewById3.findViewById<TextView>(R.id.prog_tags_back_text)
                if (textSizeOverride == null) {
                    textView9.setTextSize(16.0f)
                } else {
                    textView9.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 16.0f)
                }
                findViewById3.setOnClickListener(ActionClickListener(managementFragment, program, 2))
                val findViewById4 = view.findViewById<View>(R.id.prog_channel)
                val textView10 = findViewById4.findViewById<TextView>(R.id.prog_channel_textview)
                if (textSizeOverride == null) {
                    textView10.setTextSize(14.0f)
                } else {
                    textView10.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 14.0f)
                }
                val textView11 = findViewById4.findViewById<TextView>(R.id.prog_channel_back_text)
                if (textSizeOverride == null) {
                    textView11.setTextSize(16.0f)
                } else {
                    textView11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 16.0f)
                }
                findViewById4.setOnClickListener(ActionClickListener(managementFragment, program, 3))
                val findViewById5 = view.findViewById<View>(R.id.prog_share)
                val textView12 = findViewById5.findViewById<TextView>(R.id.prog_share_textview)
                if (textSizeOverride == null) {
                    textView12.setTextSize(14.0f)
                } else {
                    textView12.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 14.0f)
                }
                val textView13 = findViewById5.findViewById<TextView>(R.id.prog_share_back_text)
                if (textSizeOverride == null) {
                    textView13.setTextSize(16.0f)
                } else {
                    textView13.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 16.0f)
                }
                findViewById5.setOnClickListener(ActionClickListener(managementFragment, program, 4))
                // The `prog_kp` block is shown only when `rating` is non-null. Its click link
                // comes from `duration` and is attached only when that is also non-null, so a
                // rating with no link shows a row without a listener.
                val str3 = program.rating
                if (str3 != null) {
                    val findViewById6 = view.findViewById<View>(R.id.prog_kp)
                    findViewById6.setVisibility(View.VISIBLE)
                    val str4 = program.duration
                    if (str4 != null) {
                        findViewById6.setOnClickListener(ExternalLinkClickListener(str4, 0))
                    }
                    val textView14 = findViewById6.findViewById<TextView>(R.id.prog_kp_textview)
                    if (textSizeOverride == null) {
                        textView14.setTextSize(14.0f)
                    } else {
                        textView14.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 14.0f)
                    }
                    val textView15 = findViewById6.findViewById<TextView>(R.id.prog_kp_rating)
                    if (textSizeOverride == null) {
                        textView15.setTextSize(16.0f)
                    } else {
                        textView15.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 16.0f)
                    }
                    textView15.setText(str3)
                }
                val str5 = program.ageRating
                // Same pattern as the block above: `ageRating` controls visibility and supplies
                // the text, and `category2` supplies the optional link for listener kind 1.
                if (str5 != null) {
                    val findViewById7 = view.findViewById<View>(R.id.prog_imdb)
                    findViewById7.setVisibility(View.VISIBLE)
                    val str6 = program.category2
                    if (str6 != null) {
                        findViewById7.setOnClickListener(ExternalLinkClickListener(str6, 1))
                    }
                    val textView16 = findViewById7.findViewById<TextView>(R.id.prog_imdb_textview)
                    if (textSizeOverride == null) {
                        textView16.setTextSize(14.0f)
                    } else {
                        textView16.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 14.0f)
                    }
                    val textView17 = findViewById7.findViewById<TextView>(R.id.prog_imdb_rating)
                    if (textSizeOverride == null) {
                        textView17.setTextSize(16.0f)
                    } else {
                        textView17.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 16.0f)
                    }
                    textView17.setText(str5)
                }
                val str7 = program.countryYear
                if (str7 != null) {
                    val textView18 = view.findViewById<TextView>(R.id.prog_country_year)
                    if (textSizeOverride == null) {
                        textView18.setTextSize(14f)
                    } else {
                        textView18.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 14f)
                    }
                    textView18.setText(str7)
                    textView18.show()
                }
                val list = program.persons
                // `persons` takes precedence, and `actors` is used only when `persons` is null. An
                // empty but non-null list still shows the recycler.
                val persons = list ?: program.actors
                if (persons != null) {
                    val recyclerView = view.findViewById<View>(R.id.actors_recycler_view) as RecyclerView
                    recyclerView.show()
                    val mainViewModel = managementFragment.viewModel
                    val imageCache = mainViewModel.imageCache
                    // Each item callback creates a new `AlarmVisibilityHandler` for the fragment,
                    // kind 2 here and kind 1 for directors, and invokes it with the item.
                    val channelListAdapter = ChannelListAdapter({ AlarmVisibilityHandler(managementFragment, 2)(it) }, imageCache)
                    channelListAdapter.thirdCallback = textSizeOverride
                    recyclerView.setAdapter(channelListAdapter)
                    // The adapter is new, so clearing is a no-op here; the items are replaced and
                    // then announced with a full `notifyDataSetChanged`.
                    channelListAdapter.items.clear()
                    channelListAdapter.items.addAll(persons)
                    channelListAdapter.notifyDataSetChanged()
                    // The adapter is kept on the fragment so that later code can reach it after
                    // this binding.
                    managementFragment.firstTaskList = channelListAdapter
                }
                val list2 = program.directors
                if (list2 != null) {
                    val button = managementFragment.directorsButton
                    if (textSizeOverride == null) {
                        button.setTextSize(12.0f)
                    } else {
                        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 12.0f)
                    }
                    button.setOnClickListener(DispatchClickListener(0, managementFragment))
                    button.show()
                    val mainViewModel2 = managementFragment.viewModel
                    val imageCache2 = mainViewModel2.imageCache
                    val channelListAdapter2 = ChannelListAdapter({ AlarmVisibilityHandler(managementFragment, 1)(it) }, imageCache2)
                    channelListAdapter2.thirdCallback = textSizeOverride
                    val recyclerView2 = managementFragment.directorsRecyclerView
                    recyclerView2.setAdapter(channelListAdapter2)
                    channelListAdapter2.items.clear()
                    channelListAdapter2.items.addAll(list2)
                    channelListAdapter2.notifyDataSetChanged()
                    managementFragment.secondTaskList = channelListAdapter2
                    val directorNames = program.directorNames()
                    if (directorNames != null) {
                        val directorsTextView = managementFragment.directorsTextView
                        if (textSizeOverride == null) {
                            directorsTextView.setTextSize(14f)
                        } else {
                            directorsTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 14f)
                        }
                        directorsTextView.setText(directorNames)
                    }
                    // Directors start hidden unless the `details_show_directors` preference is
                    // true (default false).
                    managementFragment.setDirectorsVisible(AppUtils.getBooleanPref(managementFragment.requireContext(), "details_show_directors", false))
                    val linearLayout = view.findViewById<LinearLayout>(R.id.directors_layout)
                    if (linearLayout != null) {
                        // A `LayoutTransition` makes later visibility changes inside the directors
                        // layout animate.
                        linearLayout.setLayoutTransition(LayoutTransition())
                    }
                }
                val str8 = program.genre
                if (str8 != null) {
                    val textView19 = view.findViewById<TextView>(R.id.prog_desc)
                    if (textSizeOverride == null) {
                        textView19.setTextSize(16.0f)
                    } else {
                        textView19.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeOverride + 16.0f)
                    }
                    textView19.setText(str8)
                    textView19.show()
                }
                val list3 = program.urls
                if (list3 != null) {
                    val linearLayout2 = view.findViewById<LinearLayout>(R.id.screenshots_layout)
                    // Previous screenshots are removed first, so binding the same program again
                    // does not stack duplicate images.
                    linearLayout2.removeAllViews()
                    for (url in list3) {
                        val context = managementFragment.requireContext()
                        val imageViewAsync = ImageViewAsync(context, null, 0)
                        imageViewAsync.setAdjustViewBounds(true)
                        imageViewAsync.setScaleType(ImageView.ScaleType.CENTER_CROP)
                        // -1 and -2 are `MATCH_PARENT` width and `WRAP_CONTENT` height, so each
                        // image fills the row width and takes its height from its bounds.
                        linearLayout2.addView(imageViewAsync, -1, -2)
                        val mainViewModel3 = managementFragment.viewModel
                        val imageCache3 = mainViewModel3.imageCache
                        val urlString = url.toString()
                        val imageTask = imageViewAsync.imageTaskActor
                        // Start a new load unless the view already has a task for this URL
                        if (imageTask == null || imageTask.url != urlString || imageTask.viewRef.get() != imageViewAsync) {
                            imageTask?.cancel()
                            val logoTarget = LogoTarget(imageViewAsync, urlString)
                            imageViewAsync.imageTaskActor = logoTarget
                            // The old image is cleared before the request is queued, so a recycled
                            // view does not briefly show a different picture.
                            imageViewAsync.setImageDrawable(null)
                            // `trySend` does not suspend; if the download channel cannot accept
                            // the target, the send fails without an error being thrown here.
                            imageCache3.secondaryDownloadActor.trySend(logoTarget)
                        }
                        // The view's current task is always registered with the fragment's
                        // disposables, whether it was just created or reused.
                        managementFragment.disposables.add(imageViewAsync.imageTaskActor)
                    }
                }
            }
            Unit
        }

        11 -> {
            val managementFragment2 = secondArg as ProgramDetailFragment
            val str9 = firstArg as String
            // `firstArg` is the program id. Only the first program with that id is used; if there
            // is no match, or the fragment has no program yet, nothing changes.
            val program2 = (input as List<Program>).find { str9 == it.id }
            if (program2 != null) {
                val program3 = managementFragment2.program
                if (program3 != null) {
                    // Copies the fresh reminder and tags flags onto the displayed model, then
                    // rebinds only through `bindProgram`, not through the full kind 10 binding.
                    program3.hasAlarm = program2.isHasReminder
                    program3.isInTags = program2.isInTags
                    managementFragment2.bindProgram(program3)
                }
            }
            Unit
        }

        12 -> {
            val managementFragment3 = firstArg as FilterEditFragment
            val view2 = secondArg as View
            // A null entity leaves the form untouched.
            val settingsEntity2 = input as FilterEntity?
            if (settingsEntity2 != null) {
                val editText = managementFragment3.editText
                // The name is written into the field only while it is blank, so re-emissions do
                // not overwrite text the user typed. The hint always follows the latest entity.
                if (editText.text.isBlank()) {
                    editText.setText(settingsEntity2.name)
                }
                editText.setHint(settingsEntity2.name)
                // Each day row is optional in the layout and is skipped when absent. Rows are
                // wired in order from Monday to Sunday with `DayClick` indexes 0 to 6, and each
                // shows its start and stop separated by `" - "`.
                val viewGroup = view2.findViewById<ViewGroup>(R.id.monday)
                if (viewGroup != null) {
                    viewGroup.findViewById<TextView>(R.id.filter_name).setText("Понедельник")
                    viewGroup.findViewById<TextView>(R.id.filter_time).setText("${settingsEntity2.mondayStart} - ${settingsEntity2.mondayEnd}")
                    viewGroup.setOnClickListener(DayClick(managementFragment3, settingsEntity2, 0))
                }
                val viewGroup2 = view2.findViewById<ViewGroup>(R.id.tuesday)
                if (viewGroup2 != null) {
                    viewGroup2.findViewById<TextView>(R.id.filter_name).setText("Вторник")
                    viewGroup2.findViewById<TextView>(R.id.filter_time).setText("${settingsEntity2.tuesdayStart} - ${settingsEntity2.tuesdayEnd}")
                    viewGroup2.setOnClickListener(DayClick(managementFragment3, settingsEntity2, 1))
                }
                val viewGroup3 = view2.findViewById<ViewGroup>(R.id.wednesday)
                if (viewGroup3 != null) {
                    viewGroup3.findViewById<TextView>(R.id.filter_name).setText("Среда")
                    viewGroup3.findViewById<TextView>(R.id.filter_time).setText("${settingsEntity2.wednesdayStart} - ${settingsEntity2.wednesdayEnd}")
                    viewGroup3.setOnClickListener(DayClick(managementFragment3, settingsEntity2, 2))
                }
                val viewGroup4 = view2.findViewById<ViewGroup>(R.id.thursday)
                if (viewGroup4 != null) {
                    viewGroup4.findViewById<TextView>(R.id.filter_name).setText("Четверг")
                    viewGroup4.findViewById<TextView>(R.id.filter_time).setText("${settingsEntity2.thursdayStart} - ${settingsEntity2.thursdayEnd}")
                    viewGroup4.setOnClickListener(DayClick(managementFragment3, settingsEntity2, 3))
                }
                val viewGroup5 = view2.findViewById<ViewGroup>(R.id.friday)
                if (viewGroup5 != null) {
                    viewGroup5.findViewById<TextView>(R.id.filter_name).setText("Пятница")
                    viewGroup5.findViewById<TextView>(R.id.filter_time).setText("${settingsEntity2.fridayStart} - ${settingsEntity2.fridayEnd}")
                    viewGroup5.setOnClickListener(DayClick(managementFragment3, settingsEntity2, 4))
                }
                val viewGroup6 = view2.findViewById<ViewGroup>(R.id.saturday)
                if (viewGroup6 != null) {
                    viewGroup6.findViewById<TextView>(R.id.filter_name).setText("Суббота")
                    viewGroup6.findViewById<TextView>(R.id.filter_time).setText("${settingsEntity2.saturdayStart} - ${settingsEntity2.saturdayEnd}")
                    viewGroup6.setOnClickListener(DayClick(managementFragment3, settingsEntity2, 5))
                }
                val viewGroup7 = view2.findViewById<ViewGroup>(R.id.sunday)
                if (viewGroup7 != null) {
                    viewGroup7.findViewById<TextView>(R.id.filter_name).setText("Воскресенье")
                    viewGroup7.findViewById<TextView>(R.id.filter_time).setText("${settingsEntity2.sundayStart} - ${settingsEntity2.sundayEnd}")
                    viewGroup7.setOnClickListener(DayClick(managementFragment3, settingsEntity2, 6))
                }
            }
            Unit
        }

        13 -> {
            val managementFragment4 = firstArg as BaseFilterFragment
            val bundle2 = secondArg as Bundle?
            val list4 = input as List<FilterEntity>
            // Each filter becomes an `(id, name)` pair, and the same pair list fills both the
            // spinner adapter and the recycler adapter.
            val arrayList2 = list4.map { Pair(it.id, it.name) }
            val filterListAdapter = managementFragment4.recyclerAdapter
            // The size is read from the recycler adapter before it is refilled below, so it tells
            // whether this is the first load.
            val size = filterListAdapter.items.size
            val filterSpinnerAdapter = managementFragment4.daysAdapter
            val items = filterSpinnerAdapter.items
            items.clear()
            items.addAll(arrayList2)
            managementFragment4.daysAdapter.notifyDataSetChanged()
            // The stored spinner position is restored only on the first load with no saved state;
            // otherwise the spinner keeps its current selection.
            if (size == 0 && bundle2 == null) {
                managementFragment4.daysSpinner.setSelection(AppUtils.getIntPref(managementFragment4.requireContext(), managementFragment4.getTimeKey(), 0))
            }
            val items2 = managementFragment4.recyclerAdapter.items
            items2.clear()
            items2.addAll(arrayList2)
            managementFragment4.recyclerAdapter.notifyDataSetChanged()
            Unit
        }

        14 -> {
            val channelSetAddFragment = firstArg as ChannelSetAddFragment
            val bundle3 = secondArg as Bundle?
            val list5 = input as List<Provider>
            // Emptiness is checked before the list is rebuilt, so the default selection below
            // applies only to the first emission.
            val isEmpty = channelSetAddFragment.adapter.items.isEmpty()
            val items3 = channelSetAddFragment.adapter.items
            items3.clear()
            // A placeholder provider with id 0 is always inserted at position 0, so every real
            // provider's position is shifted by one.
            items3.add(Provider(0, "", "Выбрать вручную", "0"))
            items3.addAll(list5)
            channelSetAddFragment.adapter.notifyDataSetChanged()
            if (isEmpty) {
                val spinner = channelSetAddFragment.spinner
                // With no saved state, position 1 (the first real provider) is selected. With
                // saved state, the stored `"selected"` position is used, and a missing key gives
                // 0, the placeholder.
                spinner.setSelection(if (bundle3 == null) 1 else bundle3.getInt("selected"))
            }
            Unit
        }

        17 -> {
            val channelPreviewDialog = firstArg as ChannelPreviewDialog
            val recyclerView = secondArg as RecyclerView
            val pair = input as Pair<*, *>
            val adapter = channelPreviewDialog.adapter
            val list = pair.second as List<*>
            // `input` is a pair whose second element is the new list. The commit action receives
            // the whole pair and the recycler and is passed to `submitList` as its commit
            // callback.
            val commitAction = ListCommitAction(channelPreviewDialog, pair, recyclerView, 1)
            val runnable = FunctionRunnable(2, commitAction)
            adapter.submitList(list as List<Any>, runnable)
            Unit
        }

        18 -> {
            val job = firstArg as Job
            val producer = secondArg as ProducerScope<ConstraintsState>
            val state = input as ConstraintsState
            // The job is cancelled before the state is sent, so only one state is relayed per job;
            // `trySend` neither suspends nor throws if the producer is closed.
            job.cancel(null)
            producer.trySend(state)
            Unit
        }

        23 -> {
            val state = secondArg as WorkInfo.State
            val id = firstArg as String
            val connection = input as SQLiteConnection
            // Sets the stored state of the work spec with the given id; the enum is converted to
            // its integer column form first.
            val statement = connection.prepare("UPDATE workspec SET state=? WHERE id=?")
            try {
                statement.bindLong(1, WorkTypeConverters.stateToInt(state).toLong())
                statement.bindText(2, id)
                statement.step()
                // The result is the number of rows changed by the update, 0 when no work spec has
                // that id, and it is returned from `invoke` in place of `Unit`.
                getTotalChangedRows(connection)
            } finally {
                statement.close()
            }
        }

        24 -> {
            val output = secondArg as Data
            val id = firstArg as String
            val connection = input as SQLiteConnection
            val statement = connection.prepare("UPDATE workspec SET output=? WHERE id=?")
            try {
                // The output `Data` is stored as its serialized byte form.
                statement.bindBlob(1, Data.toByteArrayInternalV1(output))
                statement.bindText(2, id)
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }

        else -> {
            Unit
        }
    }
}


// Names kind 10/11 read on the program model and the details page (the program's channel fields
// are the ones helpers.fillFrom copies; hasAlarm/isInTags are what the page saves as repeat/premiere).
private var Program.channelNumber: Int
    get() = episodeIndex
    set(value) { episodeIndex = value }
/**
 * Each accessor in this group maps a name used by kind 10 onto an existing `Program` field, so
 * reading and writing through it changes that field directly.
 */
private var Program.timeshift: Int
    get() = channelIndex
    set(value) { channelIndex = value }
private var Program.channelUUID: String
    get() = episodeNumber
    set(value) { episodeNumber = value }
private var Program.channelBothId: String
    get() = title
    set(value) { title = value }
/**
 * `hasAlarm` and `isHasReminder` both use `repeat`, so in kind 11 copying `isHasReminder` into
 * `hasAlarm` copies `repeat` from the list entry onto the displayed model.
 */
private var Program.hasAlarm: Boolean
    get() = repeat
    set(value) { repeat = value }
private var Program.isInTags: Boolean
    get() = premiere
    set(value) { premiere = value }
private val Program.isHasReminder: Boolean get() = repeat
/**
 * `time` and `endTime` supply the start and stop labels that kind 10 writes into `prog_time` and
 * `prog_end_time`.
 */
private val Program.time: String get() = startTime
private val Program.endTime: String get() = stopTime
/**
 * `countryYear` is the value kind 10 shows in `prog_country_year`.
 */
private val ProgramDetail.countryYear: String? get() = header
/**
 * Reading this throws `NullPointerException` when `detailsHelper` is null. Kind 10 reads it only
 * for programs that have a category.
 */
private val app.details.ProgramDetailsFragment.categoryHelper: CategoryHelper get() = detailsHelper!!
/**
 * `url` and `viewRef` feed the check in kind 10 that decides whether an image view's existing task
 * can be kept.
 */
private val app.imagecache.AsyncImageTarget.url: String get() = key
private val app.imagecache.AsyncImageTarget.viewRef get() = imageRef

// Kind 12's day rows show each day's start - stop hours.
private val FilterEntity.mondayEnd get() = mondayStop
/**
 * These aliases supply the stop hour for each remaining day's row in kind 12.
 */
private val FilterEntity.tuesdayEnd get() = tuesdayStop
private val FilterEntity.wednesdayEnd get() = wednesdayStop
private val FilterEntity.thursdayEnd get() = thursdayStop
private val FilterEntity.fridayEnd get() = fridayStop
private val FilterEntity.saturdayEnd get() = saturdayStop
private val FilterEntity.sundayEnd get() = sundayStop

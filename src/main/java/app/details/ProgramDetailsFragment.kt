/*
 * Shows a program's details inside a parent fragment. It shares MainViewModel with the activity
 * and DetailsViewModel with the parent. onViewCreated reads the text-size and live-colour
 * settings, binds the views, observes tag selection and starts the loading task in the view's
 * scope. bindProgram renders the title and alarm mark. updateReminder tests every user tag against
 * this program in the databases, then opens MatchedTagsFragment on the main thread. onDestroyView
 * cancels the image loads that were started for the view.
 */
package app.details

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.category.CategoryHelper
import app.channels.MainViewModel
import app.imagecache.AsyncImageTarget
import app.permission.AppUtils
import app.program.Person
import app.program.ProgramDetail
import app.programs.SuggestionsSource
import app.text.ProgramTextFormatter
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.room.util.performBlocking
import app.channels.ChannelQueries
import app.model.TagCD
import app.program.TagItem
import app.tags.MatchedTagsFragment
import channels.ui.QueryTransform
import com.zalnotix.tvguide.TVGuideApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

open class ProgramDetailsFragment : Fragment(R.layout.fragment_program_details) {

    var program: ProgramDetail? = null
    var detailsHelper: CategoryHelper? = null

    val viewModel: MainViewModel by activityViewModels()
    /**
     * Scoped to the parent fragment so sibling fragments under the same parent share it.
     * requireParentFragment throws when this fragment is not nested.
     */
    val detailsViewModel: DetailsViewModel by viewModels(ownerProducer = { requireParentFragment() })

    lateinit var programName: TextView
    lateinit var hasAlarmImage: View
    var textSizeOverride: Int? = null
    var isLiveRed = false
    var liveTextColor = 0

    lateinit var directorsTextView: TextView
    lateinit var directorsRecyclerView: RecyclerView
    lateinit var directorsButton: TextView

    /**
     * Image loads that onDestroyView cancels; null entries are allowed and skipped.
     */
    val disposables = ArrayList<AsyncImageTarget?>()
    var firstTaskList: ImageTaskGroup? = null
    var secondTaskList: ImageTaskGroup? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels each load, then empties both groups and the list, so nothing from the destroyed
        // view is kept for the next one.
        firstTaskList?.let { group -> group.tasks.forEach { it?.cancel() }; group.tasks.clear() }
        secondTaskList?.let { group -> group.tasks.forEach { it?.cancel() }; group.tasks.clear() }
        disposables.forEach { it?.cancel() }; disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        detailsHelper = CategoryHelper().apply { load(requireContext()) }
        val ctx = requireContext()
        // Null means the system text size is followed (the default). Otherwise this is the stored
        // offset, 0 if unset.
        textSizeOverride = if (AppUtils.getBooleanPref(ctx, "text_size_as_system", true)) null else AppUtils.getIntPref(ctx, "text_size", 0)
        isLiveRed = AppUtils.getBooleanPref(ctx, "is_live_red", false)
        // The styled attributes must be recycled; if the attribute is missing the colour falls
        // back to 0.
        val attrs = ctx.theme.obtainStyledAttributes(intArrayOf(R.attr.live_text_color))
        liveTextColor = attrs.getColor(0, 0); attrs.recycle()
        programName = view.findViewById<TextView>(R.id.prog_name).apply { setTextIsSelectable(true) }
        hasAlarmImage  = view.findViewById(R.id.prog_has_alarm)
        directorsButton = view.findViewById(R.id.directors_button)
        directorsRecyclerView = view.findViewById(R.id.directors_recycler_view)
        directorsTextView = view.findViewById(R.id.directors_textview)
        viewModel.selectedTagsLive.observe(viewLifecycleOwner, ObserverAdapter(AlarmVisibilityHandler(this, 0), 2))
        // Launched in the view's lifecycle scope, so the task is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch(block = ProgramDetailsTask(this, null, 1))
    }

    /**
     * The person page opens only when the grandparent is a DetailsMainFragment; otherwise the call
     * does nothing.
     */
    fun openPerson(person: Person) {
        (parentFragment?.parentFragment as? DetailsMainFragment)?.navigateTo("op", SuggestionsSource().apply {
            arguments = bundleOf("personName" to person.name, "personURL" to person.photoUrl, "personKP" to person.kpURL)
        })
    }

    fun setDirectorsVisible(visible: Boolean) {
        // Acts only while the directors button is visible, so a hidden directors section is left
        // untouched.
        if (directorsButton.visibility != View.VISIBLE) return
        if (visible) { directorsTextView.isGone = true; directorsRecyclerView.isVisible = true; directorsRecyclerView.scrollToPosition(0) }
        else { directorsTextView.isVisible = true; directorsRecyclerView.isGone = true }
    }

    fun bindProgram(prog: ProgramDetail) {
        val override = textSizeOverride
        // Without an override the title is 18sp and the span size is 19sp in pixels. With one,
        // both grow by the offset in dip, e.g. an offset of 2 gives a 20dip title and a span size
        // of dpToPx(21).
        if (override == null) {
            programName.textSize = 18f
            run ctx@{
                val span = ProgramTextFormatter.format(prog, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19f, requireContext().resources.displayMetrics).toInt(),
                    if (isLiveRed) liveTextColor else null)
                // A null formatted span falls back to the plain channelName.
                return@ctx programName.setText(span ?: prog.channelName)
            }
        } else {
            programName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f + override)
            run ctx@{
                val span = ProgramTextFormatter.format(prog, AppUtils.dpToPx(requireContext(), (19 + override).toFloat()).toInt(),
                    if (isLiveRed) liveTextColor else null)
                return@ctx programName.setText(span ?: prog.channelName)
            }
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
        hasAlarmImage.visibility = if (prog.repeat) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The tags button: shows the user's tags that find this program (MatchedTagsFragment, which
     * also offers a new tag made from its title). Runs off the main thread.
     */
    suspend fun updateReminder(item: ProgramDetail) {
        val store = (requireContext().applicationContext as TVGuideApplication).calendarSyncManager
        @Suppress("UNCHECKED_CAST")
        val tags = performBlocking(store.userDataDao.database, true, false) { ChannelQueries(9)(it) as List<TagCD> }
        // Collects the uuids of tags whose match clause accepts this program, e.g. three tags of
        // which one matches give one uuid.
        val matched = ArrayList<String>()
        for (tag in tags) {
            // The tag's own match clause (as the tag search builds it), on this one program.
            val sql = "select id from program where id = ? and " + QueryTransform(14)(TagItem(tag))
            // step returns true only if the program row with this id satisfies the tag's clause.
            val found = performBlocking(store.programsDao.__db, true, false) { connection ->
                val statement = connection.prepare(sql)
                // finally closes the statement even when binding or stepping throws.
                try {
                    statement.bindText(1, item.id)
                    statement.step()
                } finally {
                    statement.close()
                }
            }
            if (found) matched.add(tag.uuid)
        }
        // The fragment commit must run on the main thread.
        withContext(Dispatchers.Main) {
            val fm = activity?.supportFragmentManager ?: return@withContext
            // A commit after state is saved would throw IllegalStateException, and the tag check
            // stops a second dialog from opening.
            if (fm.isStateSaved || fm.findFragmentByTag("ShowMatchedTagsDialog") != null) return@withContext
            fm.commit {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                add(R.id.fullscreen_container, MatchedTagsFragment().apply {
                    arguments = bundleOf("tagsUUIDs" to matched, "name" to item.channelName, "type" to 0, "channelId" to item.subtitle)
                }, "ShowMatchedTagsDialog")
            }
        }
    }
}

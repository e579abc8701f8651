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
import com.google.android.gms.internal.auth.f_2
import kotlinx.coroutines.launch
import obvirel.TVGuide.R

/**
 * Shows one program's title, alarm marker and directors section, and owns the image tasks started
 * for it, which are cancelled when its view is destroyed.
 */
class ProgramDetailsFragment : Fragment(R.layout.fragment_program_details) {

    var program: ProgramDetail? = null
    var detailsHelper: CategoryHelper? = null

    val viewModel: MainViewModel by activityViewModels()
    /**
     * Scoped to the parent fragment, so sibling fragments under the same parent share it;
     * requireParentFragment throws if there is no parent fragment.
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

    val disposables = ArrayList<AsyncImageTarget?>()
    var firstTaskList: ImageTaskGroup? = null
    var secondTaskList: ImageTaskGroup? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Tasks are cancelled before the lists are cleared, so none keeps writing into views that
        // are gone.
        firstTaskList?.let { group -> group.tasks.forEach { it?.cancel() }; group.tasks.clear() }
        secondTaskList?.let { group -> group.tasks.forEach { it?.cancel() }; group.tasks.clear() }
        disposables.forEach { it?.cancel() }; disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        detailsHelper = CategoryHelper().apply { load(requireContext()) }
        val ctx = requireContext()
        // Null means follow the system text size; otherwise the stored offset is added to the base
        // size, e.g. offset 2 gives a 20dp title.
        textSizeOverride = if (AppUtils.getBooleanPref(ctx, "text_size_as_system", true)) null else AppUtils.getIntPref(ctx, "text_size", 0)
        isLiveRed = AppUtils.getBooleanPref(ctx, "is_live_red", false)
        val attrs = ctx.theme.obtainStyledAttributes(intArrayOf(R.attr.live_text_color))
        // The color is read before recycle; 0 if the theme lacks the attribute.
        liveTextColor = attrs.getColor(0, 0); attrs.recycle()
        programName = view.findViewById<TextView>(R.id.prog_name).apply { setTextIsSelectable(true) }
        hasAlarmImage  = view.findViewById(R.id.prog_has_alarm)
        directorsButton = view.findViewById(R.id.directors_button)
        directorsRecyclerView = view.findViewById(R.id.directors_recycler_view)
        directorsTextView = view.findViewById(R.id.directors_textview)
        viewModel.selectedTagsLive.observe(viewLifecycleOwner, ObserverAdapter(AlarmVisibilityHandler(this, 0), 2))
        viewLifecycleOwner.lifecycleScope.launch(block = ProgramDetailsTask(this, null, 1))
    }

    fun openPerson(person: Person) {
        (parentFragment?.parentFragment as? DetailsMainFragment)?.navigateTo("op", SuggestionsSource().apply {
            arguments = f_2.c("personName" to person.name, "personURL" to person.photoUrl, "personKP" to person.kpUrl)
        })
    }

    fun setDirectorsVisible(visible: Boolean) {
        // Only switches views when the directors button is shown.
        if (directorsButton.visibility != View.VISIBLE) return
        if (visible) { f_2.x(directorsTextView); f_2.T(directorsRecyclerView); directorsRecyclerView.scrollToPosition(0) }
        else { f_2.T(directorsTextView); f_2.x(directorsRecyclerView) }
    }

    fun bindProgram(prog: ProgramDetail) {
        val override = textSizeOverride
        if (override == null) {
            programName.textSize = 18f
            ctx@run {
                // 19sp in pixels at the current density, one step above the 18sp title.
                val span = ProgramTextFormatter.format(prog, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 19f, requireContext().resources.displayMetrics).toInt(),
                    if (isLiveRed) liveTextColor else null)
                // Falls back to the plain display name when the formatter returns null.
                return@ctx programName.setText(span ?: prog.displayName())
            }
        } else {
            // In dp, so the system font scale is ignored here; offset 2 gives 20dp text and a 21dp
            // size for the formatter.
            programName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f + override)
            ctx@run {
                val span = ProgramTextFormatter.format(prog, AppUtils.dpToPx(requireContext(), (19 + override).toFloat()).toInt(),
                    if (isLiveRed) liveTextColor else null)
                return@ctx programName.setText(span ?: prog.displayName())
            }
        }
        // INVISIBLE keeps the icon's space, so the layout does not shift when the alarm changes.
        hasAlarmImage.visibility = if (prog.hasAlarm) View.VISIBLE else View.INVISIBLE
    }
}

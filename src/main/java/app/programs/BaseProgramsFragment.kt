/*
 * Shows a list of programs that comes from a subclass's ProgramsViewModel, and keeps a pinned
 * header above the list matched to the first visible row. onViewCreated sets up the RecyclerView
 * and adapter, then observes three sources: the view model's data, the application-wide program
 * update flow and the selected tags. Each ProgramsUpdate refreshes the empty view, goes to the
 * adapter and, only the first time, scrolls to its date position. Loading always goes through
 * loadPrograms, which passes an optional parameter map to the view model. The adapter's two row
 * callbacks either open DetailsMainFragment, bridging this list's data into DetailsViewModel, or
 * hand the program to MainActivity.updateFavorites.
 */
package app.programs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.channels.MainViewModel
import app.details.DetailsMainFragment
import app.details.DetailsViewModel
import app.channels.ProgressEvent
import app.permission.getBooleanPref
import app.ui.adapters.DateHeaderAdapter
import com.zalnotix.tvguide.TVGuideApplication
import app.main.TopFragment
import app.program.Program
import app.ui.adapters.ProgramAdapterBase
import app.util.RepositoryUtils
import com.zalnotix.tvguide.MainActivity
import com.zalnotix.tvguide.bookmarks.PersonPrograms
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import obvirel.TVGuide.R

/**
 * Subclasses may pass their own layout; without one, fragment_programs_table_view is used. Any
 * layout must contain recycler_view, swipe_refresh_layout, empty_textview and header_frame_layout,
 * because onViewCreated and updateHeader look these up.
 */
abstract class BaseProgramsFragment(layoutResId: Int? = null) :
	Fragment(layoutResId ?: R.layout.fragment_programs_table_view), TopFragment {

	/**
	 * This is read through the private viewModel extension at the end of the file, so every use of
	 * viewModel here calls it again.
	 */
	abstract fun getViewModel(): ProgramsViewModel
	/**
	 * Nullable because onDestroyView clears it, so the delayed spinner reset does nothing once the
	 * view is gone.
	 */
	var swipeRefreshLayout: SwipeRefreshLayout? = null
	lateinit var emptyTextView: TextView
	val tagsViewModel: DetailsViewModel by activityViewModels()
	lateinit var recyclerView: RecyclerView
	lateinit var layoutManager: LinearLayoutManager
	lateinit var adapter: ProgramAdapterBase
	/**
	 * Created lazily by updateHeader on the first scroll. It is cleared with the view, so a
	 * recreated view builds a new one in its own frame.
	 */
	var headerViewHolder: RecyclerView.ViewHolder? = null
	open fun createAdapter(): ProgramAdapterBase =
		DateHeaderAdapter(requireContext(), { showDetails(it as Program) }, { openProgram(it as Program) }, { })
	val mainViewModel: MainViewModel by activityViewModels()

	open fun isPersonPrograms(): Boolean = this is PersonPrograms

	/**
	 * Stays true until a non-null date position has been scrolled to, and is kept in instance
	 * state so a recreated fragment does not jump again. Example: the first update with date 5
	 * scrolls to row 5, and later updates leave the scroll where it is.
	 */
	var needToScroll = true
	var viewPaged = false

	override fun onDestroyView() {
		super.onDestroyView()
		swipeRefreshLayout = null
		headerViewHolder = null
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putBoolean("needToScroll", needToScroll)
	}

	/**
	 * Final, so a running load is always cancelled when the fragment is destroyed, not only when
	 * the view model is cleared.
	 */
	final override fun onDestroy() {
		super.onDestroy()
		viewModel.loadJob?.cancel(null)
		viewModel.loadJob = null
	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		recyclerView = view.findViewById(R.id.recycler_view)
		recyclerView.setHasFixedSize(true)

		layoutManager = LinearLayoutManager(requireContext())
		recyclerView.layoutManager = layoutManager

		adapter = createAdapter()
		recyclerView.adapter = adapter
		// The divider is added only when the is_row_divide preference is set; it defaults to off.
		if (requireContext().getBooleanPref("is_row_divide", false))
			recyclerView.addItemDecoration(
				DividerItemDecoration(
					recyclerView.context,
					DividerItemDecoration.VERTICAL
				)
			)

		adapter.showChannelNames = isPersonPrograms()
		adapter.loadPreferences()

		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			// Each scroll moves and rebinds the pinned header for the new first visible row.
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = updateHeader(this@BaseProgramsFragment)
		})

		swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
		swipeRefreshLayout!!.setOnRefreshListener {
			reloadPrograms()
			// The spinner stops after 500 ms (RefreshCoroutine kind 1).
			lifecycleScope.launch { delay(500L); swipeRefreshLayout?.isRefreshing = false }
		}

		lifecycleScope.launch {
			// The initial spinner state is read once from the current flow value: it spins only if
			// a ProgressEvent is active.
			swipeRefreshLayout?.isRefreshing = (requireActivity().application as TVGuideApplication).programUpdater.programFlowState.value is ProgressEvent
		}

		emptyTextView = view.findViewById(R.id.empty_textview)

		savedInstanceState?.let {
			needToScroll = savedInstanceState.getBoolean("needToScroll", true)
		}

		// Every update is handled in this order: empty view, statuses, then the list. The scroll
		// runs in submitList's commit callback, so the position is applied only after the new rows
		// are in the adapter.
		viewModel.data.observe(viewLifecycleOwner, Observer {
			updateEmptyView(it)
			updateStatuses()
			viewPaged = true
			adapter.submitList(it.programs) { scrollToPosition(it.date) }
		})

		// Tied to the view lifecycle. States that are not ProgressEvent reach onProgressUpdate as
		// null.
		viewLifecycleOwner.lifecycleScope.launch {
			(requireActivity().application as TVGuideApplication).programUpdater.programFlowState.collect { onProgressUpdate((it as? ProgressEvent)?.progress) }
		}

		mainViewModel.selectedTagsLive.observe(viewLifecycleOwner, Observer {
			// Only the resumed, visible page reloads when tags change; hidden or paused pages
			// ignore the change.
			if (isResumed && !isHidden) reloadPrograms()
		})

		viewLifecycleOwner.lifecycleScope.launch {
			// onPrepareLoad runs each time the view reaches STARTED, so coming back to the screen
			// loads again. The default loads with a null map.
			viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { onPrepareLoad() }
		}

	}

	/**
	 * Returns true only when it actually scrolled. It returns false if the view is not set up yet,
	 * the list is empty, or row 0 is already fully visible.
	 */
	final override fun scrollToTop(): Boolean {
		if (this::recyclerView.isInitialized) {
			val recyclerAdapter = recyclerView.adapter
			if (recyclerAdapter != null && recyclerAdapter.itemCount != 0) {
				val manager = recyclerView.layoutManager as LinearLayoutManager
				if (manager.findFirstCompletelyVisibleItemPosition() != 0) {
					recyclerView.scrollToPosition(0)
					return true
				}
			}
		}
		return false
	}

	open fun filterReminders(reminders: List<*>): List<*> = reminders

	open fun applyFilter(reminders: List<Program>): List<Program> = reminders

	open fun onPrepareLoad() = loadPrograms(null)

	/** Back on a page: scrolls the list to the top first (false when it already is there). */
	open fun onBackPressed(): Boolean = scrollToTop()

	/**
	 * A null position leaves needToScroll as it is, so a later update with a date can still
	 * scroll.
	 */
	fun scrollToPosition(position: Int?) {
		if (needToScroll && position != null) {
			layoutManager.scrollToPositionWithOffset(position, 0)
			needToScroll = false
		}
	}

	open fun updateEmptyView(newData: ProgramsUpdate) {
		// INVISIBLE, not GONE, so the text view keeps its place in the layout.
		emptyTextView.visibility = if (newData.programs.isEmpty()) View.VISIBLE else View.INVISIBLE
	}

	open fun onProgressUpdate(integer: Int?) {}

	open fun updateStatuses() {}

	fun openProgram(prog: Program) {
		val activity = requireActivity() as MainActivity
		// Repeat programs go in updateFavorites' second list; all others go in its first.
		if (prog.repeat) {
			activity.updateFavorites(emptyList(), RepositoryUtils.listOfProgram(prog))
			return
		}
		activity.updateFavorites(RepositoryUtils.listOfProgram(prog), emptyList())
	}

	open fun showDetails(prog: Program) {
		// Removes the previous source before adding this one, so DetailsViewModel follows only
		// this fragment's data and calls onProgramsChanged on each update.
		tagsViewModel.apply {
			val sourceLive = viewModel.data
			source?.let { mediator.removeSource(it) }
			source = sourceLive
			mediator.addSource(sourceLive, Observer {
				onProgramsChanged(it)
			})
			program = prog
		}

		(requireActivity() as MainActivity).apply {
			if (!isFinishing && !isDestroyed) {
				// The tag lookup stops repeated taps from stacking a second details screen.
				if (supportFragmentManager.findFragmentByTag("DetailsMain") == null)
					supportFragmentManager.commit {
						setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						add(R.id.fullscreen_container, DetailsMainFragment(), "DetailsMain")
					}
				// While the activity's splash job is still set, the light splash is shown, the job
				// is cancelled, startup is delayed by 2000 ms and the startup data is loaded on
				// the IO dispatcher.
				if (splashJob != null) {
					splashLite.isVisible = true
					splashJob?.cancel()
					delayStartup(2000L)
					lifecycleScope.launch(Dispatchers.IO) {
						loadStartupData()
					}
				}
			}
		}
	}


	open fun reloadPrograms() = loadPrograms(null)

	open fun loadPrograms(data: Map<String, Any?>?) = viewModel.loadData(data)


	companion object {
		@SuppressLint("RestrictedApi")
		fun updateHeader(fragment: BaseProgramsFragment) {
			with(fragment) {
				val pos = layoutManager.findFirstVisibleItemPosition()
				// A negative position means no row is visible, and the header is hidden.
				if (pos >= 0) {
					// The header is built once from the adapter and added to the top of
					// header_frame_layout. A height of 0 means it has not been measured yet, so
					// another layout pass is requested.
					if (headerViewHolder == null && view != null) {
						headerViewHolder = adapter.createHeaderViewHolder(recyclerView)
						view!!.findViewById<FrameLayout>(R.id.header_frame_layout).addView(
							headerViewHolder!!.itemView,
							FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT,
								Gravity.TOP
							)
						)
						headerViewHolder!!.itemView.requestLayout()
					} else if (headerViewHolder?.itemView?.height == 0)
						headerViewHolder!!.itemView.requestLayout()
					headerViewHolder?.let {
						it.itemView.visibility = View.VISIBLE
						adapter.bindItem(it, pos)
						// toPos может быть больше итемов (крайняя вьюшка в лейауте)
						if (adapter.items.getOrNull(pos + 1) !is Program)
							// When the next row is not a Program, the header is pushed up by the
							// overlap and capped at 0. Example: the next row's top is at 30 and
							// the header is 48 high, so y = −18. At 60 the result is 12, which is
							// capped to 0.
							layoutManager
								.findViewByPosition(pos + 1)
								?.let { toView ->
									it.itemView.y =
										(toView.y - it.itemView.height)
											.coerceAtMost(0f)
								}
						else
							if (it.itemView.y != 0f) it.itemView.y = 0f
					}
				} else
					headerViewHolder?.itemView?.visibility = View.GONE
			}
		}
	}

}

/**
 * Calls getViewModel on every access, with no caching.
 */
private val BaseProgramsFragment.viewModel: ProgramsViewModel get() = getViewModel()

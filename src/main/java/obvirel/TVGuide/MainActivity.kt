/*
 * Hosts the main TV guide screen: it loads channel sets and bookmarks from MainDataViewModel, then
 * shows the bookmark fragment for the selected view mode in content_frame, or a download status
 * line when the programme data is not ready. Download stages from DownloadViewModel drive that
 * switch, tearing fragments down while files are unpacked or replaced and rebuilding them on
 * completion. Search, the navigation drawer, category and time filters, reminder locks, and
 * interstitial or banner ads all feed back into showBookmarkFragment. View mode, channel set,
 * search and lock state are saved to the instance bundle and to preferences so they survive
 * recreation and relaunch.
 */
package obvirel.TVGuide

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.SearchView
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.AdHolder
import data.Bookmark
import data.ChannelSet
import databinding.ActivityMainBinding
import dialogs.LockMessageDialog
import model.DownloadStage
import model.DownloadViewModel
import model.MainDataViewModel
import ui.BookmarkAdapter
import ui.BookmarkAllWeekFragment
import ui.BookmarkFragment
import ui.BookmarkTodayFragment
import ui.ChannelActionListener
import ui.ChannelAddSettingsDialog
import ui.ChannelDbHelper
import ui.ChannelProgramPreviewDialog
import ui.ChannelSetAdapter
import ui.FilterCategoryDialog
import ui.FilterTimeDialog
import ui.HelpDialog
import ui.LeftPanelWidthHolder
import ui.ReminderLockHost
import ui.UpdateScheduler
import ui.UpdatesDialog
import ui.VisibilityAware
import utils.ActivityUtils
import utils.AppUtils
import obvirel.TVGuide.m.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : RemindersActivityBase(), ActionBar.OnNavigationListener,
    LeftPanelWidthHolder, ChannelActionListener,
    ReminderLockHost, ChannelProgramPreviewDialog.Listener {

    /**
     * Spaces bookmark chips in the toolbar RecyclerView by adding a right margin to every item
     * except the last.
     */
    private class BookmarkItemDecoration(activity: MainActivity) : RecyclerView.ItemDecoration() {

        private val margin: Int = AppUtils.getDimensionPixels(activity, R.dimen.bookmark_margin)

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val adapterPosition = parent.getChildAdapterPosition(view)
            // With three items, positions 0 and 1 get the margin and position 2 gets 0, so the row
            // ends flush with the edge.
            outRect.right = if (adapterPosition != parent.adapter!!.itemCount - 1) margin else 0

        }

    }

    /**
     * Filled only by the channels observer in onCreate; members that read these before the first
     * non-empty emission would hit an uninitialized lateinit.
     */
    private lateinit var channelSets: List<ChannelSet>
    private lateinit var bookmarks: List<Bookmark>

    private lateinit var mainDataVM: MainDataViewModel

    private var bookmarkAdapter: BookmarkAdapter? = null
    private var channelSetAdapter: ChannelSetAdapter? = null

    var drawerToggle: ActionBarDrawerToggle? = null

    override var navWidth: Int = 0
    /**
     * Index into bookmarks: 0 is all week, 1 today, 2 tag search, and higher values are user
     * bookmarks shown with BookmarkAllWeekFragment.
     */
    private var currentViewMode = 0
    /**
     * -10 means no previous mode; otherwise it holds the mode to go back to after a drawer day or
     * tag pick switched to mode 0.
     */
    private var previousViewMode = -10
    override var currentChannelSet = 0
    private lateinit var searchItem: MenuItem
    var isSearchExpanded = false
    var searchActive = false
    var searchQuery = ""
    override var lockTime: Long = 0
    override var lockString: String? = null
    override var lockOldValue = 0
    /**
     * Set when a download reports NEW; a manual download started within 5000 ms of it asks the
     * service to delete files and download again.
     */
    private var lastDownloadRequestTime: Long = 0
    private var isActivityStarted = false
    private var lockMessageShowed = false
    private var downloadState = DownloadStage.COMPLETE
    private var interstitialAd: AdHolder? = null
    private var interstitialAdListener: AdHolder.Listener? = null
    private var adDialogJob: Job? = null
    private val activityScope = MainScope()

    private fun setFirstLaunchTime(preferences: SharedPreferences) {
        // Written only once, so the stored time is the first launch and later launches leave it
        // unchanged; checkRatingRequest measures elapsed time from it.
        if (!preferences.contains("fltime")) {
            preferences.edit {
                putLong("fltime", System.currentTimeMillis())
            }
        }
    }

    /**
     * In action-bar list mode, setting the selected item triggers onNavigationItemSelected, which
     * switches the mode; with the toolbar chip selector the adapter is updated and the mode is
     * switched directly.
     */
    fun selectViewMode(number: Int) {
        if (!AppUtils.getBooleanPreference(this, R.string.bookmark_selector_key, R.bool.bookmark_selector_key_default_value)) {
            supportActionBar?.setSelectedNavigationItem(number)
        } else {
            channelSetAdapter?.setSelectedItem(number)
            setCurrentViewMode(number)
        }
    }

    /**
     * Tags for the three fixed modes are constants; for custom bookmarks the tag joins name and
     * id, so two bookmarks with the same name still get distinct fragments.
     */
    private fun getBookmarkFragmentTag(position: Int): String =
        if (position == 0) {
            "BookmarkAllWeekFragment"
        } else if (position == 1) {
            "BookmarkTodayFragment"
        } else if (position == 2) {
            "BookmarkFindTagsFragment"
        } else {
            bookmarks[position].let {
                it.name + it.id
            }
        }

    /**
     * The bookmark_selector preference picks between an action-bar drop-down list and a horizontal
     * chip list in the toolbar; only one of bookmarkAdapter and channelSetAdapter is created.
     */
    private fun setupChannelSelector() {
        if (!AppUtils.getBooleanPreference(this, R.string.bookmark_selector_key, R.bool.bookmark_selector_key_default_value)) {
            bookmarkAdapter = BookmarkAdapter(this)
            updateBookmarkTitles()
            supportActionBar!!.apply {
                setListNavigationCallbacks(bookmarkAdapter, this@MainActivity)
                navigationMode = ActionBar.NAVIGATION_MODE_LIST
            }
            selectViewMode(currentViewMode)
        } else {
            // The set title view is shown only when a drawer exists and there is more than one
            // set; otherwise the adapter gets null and has no title view to update.
            val showChannelSetTitle = drawerToggle != null && channelSets.size > 1
            binding.channelSetTitle.isVisible = showChannelSetTitle
            channelSetAdapter = ChannelSetAdapter(if (!showChannelSetTitle) null else binding.channelSetTitle).apply {
                setOnSelected { i -> selectViewMode(i) }
                setSelectedItem(currentViewMode)
            }
            updateBookmarkTitles()
            binding.toolbar.findViewById<RecyclerView>(R.id.recyclerView).apply {
                // Posted so the decoration, adapter and layout manager are attached after the
                // toolbar has been laid out.
                post {
                    addItemDecoration(BookmarkItemDecoration(this@MainActivity))
                    adapter = channelSetAdapter
                    layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.HORIZONTAL, false)
                }
            }

        }
    }

    private fun updateBookmarkTitles() {
        // Builds one (bookmark name, subtitle) pair per bookmark; the subtitle is null with a
        // single channel set, since there is no set to name.
        List(bookmarks.size) { i ->
            bookmarks[i].name to if (channelSets.size == 1) null else {
                when {
                    // The tag page (index 2) gets a fixed title when tags search across all sets;
                    // every other page shows the current set's name.
                    i == 2 && AppUtils.getPreferences(this).getBoolean(getString(R.string.tags_all_sets_key), AppUtils.getBooleanResource(this, R.bool.tags_all_sets_key_default_value)) -> "Мои каналы*"
                    else -> channelSets[currentChannelSet].name
                }
            }
        }.also { list ->
            bookmarkAdapter?.run {
                titles = list
                notifyDataSetChanged()
            }
            channelSetAdapter?.run {
                setTitles(list)
                notifyDataDirty()
            }

        }
    }

    /**
     * Every mode change goes through here, so the fragment always matches currentViewMode.
     */
    private fun setCurrentViewMode(number: Int) {
        currentViewMode = number
        showBookmarkFragment()
    }

    /**
     * reload forces every bookmark and search fragment to be removed and a fresh one added;
     * without it existing fragments are reused by attach and detach.
     */
    private fun showBookmarkFragment(reload: Boolean = false) {
        // While files are being started or replaced the data is unusable, so no fragment is shown;
        // the COMPLETE stage calls back in here.
        if (!ActivityUtils.isAlive(this) || downloadState in arrayOf(DownloadStage.STARTED, DownloadStage.REPLACING)) return
        // isAllChannelsMode comes from the base class; when it is false the status line is shown
        // in place of a fragment.
        if (!isAllChannelsMode) {
            showDownloadStatus()
            return
        }
        val tag = if (searchActive) "BookmarkFindProgramsFragment"
        else getBookmarkFragmentTag(currentViewMode)
        var fragment = supportFragmentManager.findFragmentByTag(tag)
        // The wanted fragment is already on screen, so only the search query is re-run; this is
        // the path for a repeated search submit.
        if (!reload && fragment != null && fragment.isVisible) {
            (fragment as? BookmarkFindProgramsFragment)?.searchPrograms(searchQuery)
            return
        }
        supportFragmentManager.beginTransaction().run {
            // Only one bookmark or search fragment stays attached; the others are detached,
            // keeping their state for a quick switch back, and VisibilityAware ones are told they
            // were shown or hidden.
            supportFragmentManager.fragments.forEach {
                if (it is BookmarkFragment || it is BookmarkSearchFragment) {
                    if (reload) remove(it)
                    else if (it.tag == tag) {
                        attach(it)
                        (it as? VisibilityAware)?.onFragmentShown()
                    } else {
                        detach(it)
                        (it as? VisibilityAware)?.onFragmentHidden()
                    }
                }
            }
            // After a reload the old fragment was removed above, so a new instance is added under
            // the same tag.
            if (fragment == null || reload) {
                fragment = if (searchActive)
                    BookmarkFindProgramsFragment.newInstance()
                else when (currentViewMode) {
                    0 -> BookmarkAllWeekFragment.newInstance()
                    1 -> BookmarkTodayFragment.newInstance()
                    2 -> BookmarkFindTagsFragment.newInstance()
                    else -> BookmarkAllWeekFragment.newInstance(bookmarks[currentViewMode].id)
                }
                // Custom bookmarks reuse the all-week fragment, filtered by the bookmark id.
                add(R.id.content_frame, fragment!!, tag)
            }
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            commit()
            (fragment as? BookmarkFindProgramsFragment)?.searchPrograms(searchQuery)
        }
    }

    /**
     * Checks run in order: missing storage first, then active download stages, and only the final
     * fallback makes the status clickable to start a download.
     */
    private fun showDownloadStatus() {
        binding.status.apply {
            isVisible = true
            when {
                // getStorageDir is inherited; null means there is nowhere to store programme
                // files, so clicking does nothing.
                getStorageDir() == null -> {
                    setText(R.string.sd_card_not_available)
                    isClickable = false
                    setOnClickListener(null)
                }
                downloadState in arrayOf(DownloadStage.CHECK, DownloadStage.PROGRESS) -> {
                    setText(R.string.program_download_started)
                    isClickable = false
                }
                downloadState == DownloadStage.UNZIP ||
                downloadState == DownloadStage.UNZIP_STARTED -> {
                    setText(R.string.wait_please_string)
                    isClickable = false
                }
                downloadState == DownloadStage.REPLACING -> {
                    setText(R.string.download_replacing_files)
                    isClickable = false
                }
                else -> {
                    setText(R.string.program_not_downloaded)
                    isClickable = true
                    // Tapping the "not downloaded" status starts a manual download.
                    setOnClickListener { startProgramDownload() }
                }
            }
        }
    }

    private fun startAdRefreshTimer() {
        // Runs on the main scope, waits adRefreshDelay (50000 ms) and then calls updateAdState
        // once; the job stops when activityScope is cancelled in onDestroy.
        adRefreshJob = activityScope.launch {
            delay(adRefreshDelay)
            updateAdState()
        }
    }

    private fun updateAdState(force: Boolean = false) {
    }

    private fun startProgramDownload() {
        if (AppUtils.isNetworkAvailable(this)) {
            // Example: a download reported NEW at time T; a tap at T+3000 ms is under 5000, so the
            // delete-and-download action is sent, while a tap at T+6000 ms sends the plain manual
            // action.
            startService(Intent(applicationContext, ProgramDownloader::class.java).setAction(
                if (System.currentTimeMillis() - lastDownloadRequestTime < 5000)
                    "obvirel.TVGuide.action_download_program_manual_with_delete"
                else "obvirel.TVGuide.action_download_program_manual"))
            // Reset so only the first request after a NEW result can take the delete path.
            lastDownloadRequestTime = 0
        } else {
            AppUtils.toast(this, R.string.check_internet_connection)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every screen opened from the menu or a set editor uses request code 1; on return the
        // activity restarts itself, carrying the current mode in the intent so onCreate restores
        // it.
        if (requestCode == 1) {
            val intent = intent
            intent.putExtra("currentBookmark", currentViewMode)
            finish()
            startActivity(intent)
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun addNetworkCallback() {
        // Unregisters first so the same callback object is not registered twice, which
        // ConnectivityManager rejects.
        removeNetworkCallback()
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .registerDefaultNetworkCallback(networkCallback!!)
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun removeNetworkCallback() {
        // Unregistering a callback that is not registered throws, for example on the first add or
        // a pause before any add, so failures are ignored.
        try {
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                .unregisterNetworkCallback(networkCallback!!)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Exists only on API 24 and above; the add and remove helpers are only called behind the same
     * version check, so the !! there does not meet null.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // Called when a default network is or becomes available, so an auto download
                    // check happens as soon as there is connectivity.
                    checkNextProgram()
                }
            } else null

    private fun checkRatingRequest() {
        val pref = AppUtils.getPreferences(this)
        // A negative state stops all rating requests; otherwise it sets how many days must pass
        // since the last request, with 1 as the default.
        val requestState = pref.getInt("rating_request_state", 1)
        if (requestState < 0) return
        if (ActivityUtils.isAlive(this) &&
            supportFragmentManager.findFragmentByTag("RatingRequestDialog") != null) return
        // If fltime is missing, now is used as the default, so the difference is 0 and the
        // two-week test fails.
        val twoWeeksPassed = System.currentTimeMillis() - pref.getLong("fltime",
            System.currentTimeMillis()) > 1209600000L
        // With requestState 3, the last request must be more than 3 * 24 * 3600000 ms old.
        val lastTimeRequested = System.currentTimeMillis() - pref.getLong(
            "rating_request_last", 0) > requestState * 24 * 3600000L
        if (twoWeeksPassed && lastTimeRequested && ActivityUtils.isAlive(this) &&
            supportFragmentManager.findFragmentByTag("RatingRequestDialog") == null) {
        }
    }

    private fun checkNextProgram() {
        // Waits one second on the main scope before asking ProgramDownloader for an auto check;
        // cancelling activityScope drops a pending request.
        activityScope.launch {
            delay(1000)
            try {
                startService(Intent(applicationContext, ProgramDownloader::class.java)
                    .setAction("obvirel.TVGuide.action_download_program_auto_manual"))
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Used by the reload menu item and both filters: it clears the lock, collapses an empty search
     * box, refreshes base content and rebuilds the current fragment.
     */
    private fun reloadBookmarks() {
        resetLock()
        // A non-blank query keeps the search open so the rebuilt search fragment can run it again.
        if (searchQuery.isBlank()) searchItem.collapseActionView()
        updateContent()
        showBookmarkFragment(true)
    }

    private fun resetSearchState() {
        searchActive = false
        isSearchExpanded = false
        searchQuery = ""
    }

    /**
     * Removes every bookmark and search fragment, so nothing reads programme files while they are
     * being replaced or the channel set changes.
     */
    private fun removeBookmarkFragments() {
        supportFragmentManager.beginTransaction().run {
            supportFragmentManager.fragments.filter { it is BookmarkFragment || it is BookmarkSearchFragment }
                .forEach { remove(it) }
            commit()
        }
    }

    private fun setupBannerAd() {
        val bannerContainer = binding.bannerAdContainer
        // Runs only while the container is empty, so repeated calls do not resize an existing
        // banner.
        if (bannerContainer.getChildAt(0) == null) {
            val metrics = resources.displayMetrics
            val width = AppUtils.pxToDp(this, metrics.widthPixels)
            val height = AppUtils.pxToDp(this, metrics.heightPixels)
            // Sizes in dp: a screen up to 720 dp tall gets 50 with minimum 70; taller screens get
            // 90/114 when wider than 728 dp, else 100/124. Example: 800x1280 dp gives 90/114.
            val (itemHeight, minHeight) = when (height) {
                in 0..720 -> 50 to 70
                else -> when {
                    width > 728 -> 90 to 114
                    else -> 100 to 124
                }
            }
            bannerContainer.minimumHeight = AppUtils.dpToPx(this, minHeight)
            applyBannerHeight(itemHeight)
        }
        updateAdState()
    }

    private fun applyBannerHeight(height: Int) {
    }

    private fun checkAdBanner(isAfterUpdate: Boolean) {
        // Premium users and offline devices get no ad; the progress indicator is just hidden.
        if (AppUtils.isPremium(this) || !AppUtils.isNetworkAvailable(this)) {
            binding.adProgress.isVisible = false
        } else if (isAfterUpdate || !initInterstitialAd()) {
            binding.adProgress.isVisible = false
            setupBannerAd()
        }
    }

    /**
     * Returns true when an interstitial is going to be shown or is loading, so the caller skips
     * the banner for now; false means no interstitial is on the way.
     */
    private fun initInterstitialAd(): Boolean {
        val ad = interstitialAd
        if (ad != null) {
            if (ad.isShowing) return false
            // An ad that loaded but was never shown is shown after a one-second delay, and the
            // shown time is recorded first so the interval and launch count restart.
            if (!ad.wasShowing() && ad.isReady) {
                activityScope.launch {
                    delay(1000)
                    if (ActivityUtils.isAlive(this@MainActivity)) {
                        saveInterstitialShown()
                        ad.show()
                    }
                }
                return true
            }
        }

        // incrementLaunchCount runs first and counts this launch every time this line is reached,
        // even when the time or existing-ad checks then fail.
        if (!(incrementLaunchCount() && isTimeForAd() && interstitialAd == null))
            return false

        // Each outcome clears the waiting spinner: load shows the ad, and failure or dismissal
        // falls back to the banner; load and failure also cancel the timeout job.
        interstitialAdListener = object : AdHolder.Listener {
            override fun onShown() {
                activityScope.launch {
                    delay(1000)
                    binding.adProgress.isVisible = false
                }
            }

            override fun onLoaded() {
                adDialogJob?.cancel()
                if (ActivityUtils.isAlive(this@MainActivity)) {
                    saveInterstitialShown()
                    interstitialAd?.show()
                }
            }

            override fun onFailedToLoad() {
                adDialogJob?.cancel()
                interstitialAd?.destroy()
                if (ActivityUtils.isAlive(this@MainActivity)) {
                    binding.adProgress.isVisible = false
                    setupBannerAd()
                }
                // Recording the time even on failure makes the next attempt wait a full interval
                // instead of retrying on every start.
                saveInterstitialShown()
            }

            override fun onDismiss() {
                if (ActivityUtils.isAlive(this@MainActivity)) {
                    binding.adProgress.isVisible = false
                    setupBannerAd()
                }
            }
        }
        // A 5000 ms timeout: if nothing has cancelled this job by then, the ad is destroyed and
        // the banner shown, as for a failed load.
        adDialogJob = activityScope.launch {
            delay(5000)
            interstitialAd?.destroy()
            if (ActivityUtils.isAlive(this@MainActivity)) {
                binding.adProgress.isVisible = false
                setupBannerAd()
            }
            saveInterstitialShown()
        }
        // Shows the spinner while the interstitial loads; the listener callbacks and the timeout
        // hide it.
        binding.adProgress.isVisible = true
        val newAd = AdHolder(interstitialAdListener!!)
        newAd.load(this, "YOUR_AD_UNIT_ID")
        interstitialAd = newAd
        return true
    }

    private fun setupDrawer() {
        val drawerLayout = binding.drawerLayout
        // Some layouts have no drawer; then drawerToggle stays null and the home button is
        // disabled below.
        if (drawerLayout != null) {
            drawerToggle = ActionBarDrawerToggle(this, drawerLayout, binding.toolbar,
                R.string.app_name, R.string.app_name)
            drawerLayout.addDrawerListener(drawerToggle!!)
            drawerToggle!!.isDrawerIndicatorEnabled = true
            drawerToggle!!.syncState()
        }
        if (drawerToggle == null) {
            supportActionBar?.setHomeButtonEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
        // Example: 1080 px wide with a 168 px action bar gives 912; with a 960 px maximum the
        // drawer is 912 px wide.
        navWidth = Math.min(resources.displayMetrics.widthPixels - getActionBarHeight(),
            AppUtils.getDimensionPixels(this, R.dimen.nav_drawer_max_width))
        binding.navigation.layoutParams.width = navWidth
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A second instance on top of an existing task closes itself so only the task root shows
        // the guide.
        if (!isTaskRoot) {
            finish()
            return
        }

        val preferences = AppUtils.getPreferences(this)
        // When this flag is set the channel editor opens for set 0 in place of the guide.
        if (preferences.getBoolean("chaselnotcompre", false)) {
            startActivity(Intent(this, ActivityChannels2::class.java).apply {
                putExtra("set_name_extra", getString(R.string.my_channels_string))
                putExtra("set_id_extra", 0)
            })
            finish()
            return
        }
        binding = ActivityMainBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        setupToolbar(true, false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        setupDrawer()
        setFirstLaunchTime(preferences)

        // A recreation restores everything from the bundle; a fresh start reads only view mode and
        // channel set from preferences.
        if (savedInstanceState != null) {
            currentChannelSet = savedInstanceState.getInt("currentChannelsSet")
            currentViewMode = savedInstanceState.getInt("currentBookmark")
            previousViewMode = savedInstanceState.getInt("prevBookmark")
            searchQuery = savedInstanceState.getString("searchString", "")
            isSearchExpanded = savedInstanceState.getBoolean("isSearchExpanded")
            searchActive = savedInstanceState.getBoolean("isSearch")
            lockTime = savedInstanceState.getLong("lockTime")
            lockString = savedInstanceState.getString("lockString")
            lockOldValue = savedInstanceState.getInt("lockOldValue")
            lockMessageShowed = savedInstanceState.getBoolean("lockMessageShowed")
        } else {
            val startMode = preferences.getString(
                getString(R.string.preference_start_mode_2), "0")!!

            // An intent extra from the onActivityResult restart wins; a start mode of "-1" reuses
            // the last saved mode; any other string is parsed as a mode index.
            currentViewMode = when {
                intent.hasExtra("currentBookmark") -> intent.getIntExtra("currentBookmark", 0)
                startMode == "-1" -> preferences.getInt("currentViewMode", 0)
                else -> try {
                    Integer.parseInt(startMode)
                } catch (e: Exception) {
                    0 // Default to "All Week" if parsing fails
                }
            }
            currentChannelSet = preferences.getInt("currentChannelSet", 0)
        }

        // Captured here so the observer below opens the channel editor only on a fresh start, not
        // after recreation.
        val justInitialized = savedInstanceState == null
        val downloadViewModel = ViewModelProvider(this)
            .get(DownloadViewModel::class.java)

        mainDataVM = ViewModelProvider(this)
            .get(MainDataViewModel::class.java)
        // The channels LiveData can emit again; this flag keeps download state from being observed
        // more than once.
        var stateObserved = false
        mainDataVM.channels.observe(this) {
            // No channel sets: the activity finishes, and on a fresh start it first opens the set
            // editor for set 0.
            if (it.first.isEmpty()) {
                if (justInitialized) startActivity(
                    Intent(this@MainActivity,
                        ActivityChannels2::class.java).apply {
                        putExtra("set_name_extra", getString(R.string.my_channels_string))
                        putExtra("set_id_extra", 0)
                    })
                finish()
            } else {
                channelSets = it.first
                bookmarks = it.second
                // Saved indices can outlive deleted sets or bookmarks, so out-of-range values fall
                // back to 0 before they index the lists.
                if (currentChannelSet >= channelSets.size) currentChannelSet = 0
                if (currentViewMode >= bookmarks.size) currentViewMode = 0
                setupChannelSelector()
                mainDataVM.setSelectedSet(channelSets[currentChannelSet].id)
                if (!stateObserved) {
                    stateObserved = true
                    downloadViewModel.state.observe(this@MainActivity) { state ->
                        onDownloadProgressChanged(state)
                    }
                }
                // onActivityStart returns early until this is true, so its first real run is this
                // explicit call once data exists.
                isActivityStarted = true
                onActivityStart()
                startAutoDownloadIfNeeded()
            }
        }
        mainDataVM.bookmarks.observe(this) {
            showBookmarkFragment()
        }
        AdHolder.setPersonalized(
            AppUtils.getPreferences(this).getBoolean("is_personalize_ad", false) &&
                    !AppUtils.isPremium(this))
        UpdateScheduler.schedule(this)
        addLifecycleObserver()
    }

    /**
     * Handles ON_START; it does nothing until channel data has loaded and isActivityStarted is
     * set.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onActivityStart() {
        if (!ActivityUtils.isAlive(this)) return
        if (!isActivityStarted) return
        val isAfterUpdate = checkVersionUpdate()
        checkAdBanner(isAfterUpdate)
        // The rating request is only considered when no update dialog and no interstitial are
        // involved and the device is online.
        if (!isAfterUpdate && interstitialAd == null && AppUtils.isNetworkAvailable(this)) {
            checkRatingRequest()
        }
    }

    /**
     * Handles ON_RESUME; each resume checks again whether to auto download once data is loaded.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onActivityResume() {
        if (!isActivityStarted) return
        startAutoDownloadIfNeeded()
    }

    private fun startAutoDownloadIfNeeded() {
        val autostart = AppUtils.getPreferences(this).getBoolean(
            getString(R.string.download_autostart_key),
            resources.getBoolean(R.bool.preference_download_autostart_default_value))
        val isAfterEditChannels = AppUtils.getPreferences(this).getBoolean("is_after_edit_channels", false)
        // Runs when autostart is on, or once after channels were edited; on API 24+ the network
        // callback triggers the check when connected, older versions check after a delay.
        if (autostart || isAfterEditChannels) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                addNetworkCallback()
            } else {
                checkNextProgram()
            }
        }
    }

    /**
     * Handles ON_PAUSE; the saved mode and set are what a "-1" start mode and the next launch read
     * back.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onActivityPause() {
        AppUtils.getPreferences(this).edit {
            putInt("currentChannelSet", currentChannelSet)
            putInt("currentViewMode", currentViewMode)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) removeNetworkCallback()
    }

    /**
     * Keeps downloadState current for showBookmarkFragment and showDownloadStatus, and maps each
     * stage to status text, fragment teardown or rebuild, and the progress bar.
     */
    private fun onDownloadProgressChanged(state: Pair<DownloadStage, Int>) {
        val previousState = downloadState
        downloadState = state.first
        when (state.first) {
            DownloadStage.CHECK -> binding.status.setText(R.string.program_download_started)
            DownloadStage.PROGRESS -> binding.status.apply {
                isVisible = true
                text = getString(R.string.download_progress_percent)
                    .format(state.second, "%")
                isClickable = false
            }
            DownloadStage.UNZIP -> binding.status.apply {
                isVisible = true
                setText(R.string.wait_please_string)
                isClickable = false
            }
            DownloadStage.UNZIP_STARTED -> {
                removeBookmarkFragments()
                binding.status.apply {
                    isVisible = true
                    setText(R.string.wait_please_string)
                    isClickable = false
                }
            }
            DownloadStage.REPLACING -> {
                // Fragments are removed only on entering REPLACING; repeated REPLACING updates
                // just refresh the text.
                if (previousState != DownloadStage.REPLACING) removeBookmarkFragments()
                binding.status.apply {
                    isVisible = true
                    setText(R.string.download_replacing_files)
                    isClickable = false
                }
            }
            DownloadStage.COMPLETE -> showBookmarkFragment()
            DownloadStage.STARTED -> removeBookmarkFragments()
            DownloadStage.NEW -> {
                ActivityUtils.showMessage(this, R.string.download_you_have_the_latest_program)
                // Starts the 5000 ms window in which a manual download asks to delete and download
                // again.
                lastDownloadRequestTime = System.currentTimeMillis()
            }
            DownloadStage.FAILED -> {
                if (isAllChannelsMode) showBookmarkFragment(true)
                else showDownloadStatus()
                ActivityUtils.showMessage(this, R.string.download_failed_notification)
            }
            DownloadStage.CLEARED -> showBookmarkFragment(true)
            else -> {}
        }
        val progressBar = binding.progressBar

        progressBar.apply {
            // The bar shows only during active stages and only with a positive value; 0 during
            // such a stage hides it as well.
            if (state.first in arrayOf(
                    DownloadStage.CHECK,
                    DownloadStage.PROGRESS,
                    DownloadStage.UNZIP,
                    DownloadStage.REPLACING,
                    DownloadStage.STARTED
                )
            ) {
                if (state.second > 0) {
                    visibility = View.VISIBLE
                    progress = state.second
                } else visibility = View.GONE
            } else {
                visibility = View.GONE
                progress = 0
            }
        }
    }

    /**
     * Returns true after an upgrade from a known version or while an updates dialog is still
     * showing; on a first install the stored code is 0, so the code is saved without a dialog.
     */
    private fun checkVersionUpdate(): Boolean {
        var isAfterUpdate = false
        try {
            val storedVersionCode = AppUtils.getPreferences(this).getInt("versionCode", 0)
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            val actualVersionCode = packageInfo.versionCode
            if (actualVersionCode > storedVersionCode) {
                AppUtils.getPreferences(this).edit {
                    putInt("versionCode", actualVersionCode)
                }
                if (storedVersionCode > 0) {
                    if (supportFragmentManager.findFragmentByTag("UpdatesDialog") == null) {
                        UpdatesDialog.newInstance().show(supportFragmentManager, "UpdatesDialog")
                    }
                    isAfterUpdate = true
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        // A dialog restored after recreation still counts as after update, so ads stay suppressed
        // while it is open.
        isAfterUpdate = isAfterUpdate || supportFragmentManager.findFragmentByTag("UpdatesDialog") != null
        return isAfterUpdate
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.mainmenu, menu)
        searchItem = menu.findItem(R.id.searchProgram)
        searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                isSearchExpanded = true
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // consumeBackPress is inherited; when it takes the event, returning false keeps
                // the search view expanded.
                if (consumeBackPress()) return false
                val wasSearchActive = searchActive
                resetSearchState()
                // The fragment is rebuilt only if a search was actually submitted; collapsing an
                // unused box changes nothing.
                if (wasSearchActive) showBookmarkFragment()
                return true
            }
        })
        val searchView = searchItem.actionView as SearchView
        searchView.queryHint = getString(R.string.find_program)
        // Restores the open search box and its text after recreation without resubmitting or
        // showing the keyboard.
        if (isSearchExpanded) {
            searchItem.expandActionView()
            searchView.setQuery(searchQuery, false)
            searchView.clearFocus()
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Typing only stores the text; a search runs on submit.
                searchQuery = newText
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                ActivityUtils.hideKeyboard(this@MainActivity, searchView.windowToken)
                searchView.clearFocus()
                // Blank submissions are ignored, so an empty query never turns search mode on.
                if (query.isNotBlank()) {
                    searchActive = true
                    searchQuery = query
                    showBookmarkFragment()
                }
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    private fun updateRemindOf(id: Long, showName: String, dur: Int) {
        // Calls the ReminderLockHost default explicitly and then rebuilds the fragment so the
        // reminder shows in the list.
        super<ReminderLockHost>.updateRemind(id, showName, dur)
        showBookmarkFragment(true)
        // The lock message appears once per activity state (the flag is saved in the bundle), only
        // while a lock time is set and the "lockmes" preference, on by default, allows it.
        if (!lockMessageShowed && AppUtils.getPreferences(this).getBoolean("lockmes", true)
            && lockTime > 0 && supportFragmentManager.findFragmentByTag("LockMessage") == null) {
            LockMessageDialog().show(supportFragmentManager, "LockMessage")
            lockMessageShowed = true
        }
    }

    override fun updateRemind(chid: Long, prid: String, remt: Int) {
        updateRemindOf(chid, prid, remt)
    }

    /**
     * Opens the add-settings dialog for the channel with timeshift 0; the tag check stops
     * duplicates from repeated taps.
     */
    override fun preview(channel: ChannelExt) {
        if (supportFragmentManager.findFragmentByTag("ChannelAddSettingsDialog") == null) {
            ChannelAddSettingsDialog.newInstance(
                Channel(channelId = channel.channelId, name = channel.baseName,
                    number = channel.number, timeshift = 0)
            ).show(supportFragmentManager, "ChannelAddSettingsDialog")
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle handles the home button first, opening or closing the drawer.
        if (drawerToggle != null && drawerToggle!!.onOptionsItemSelected(item)) {
            return true
        }
        when (item.itemId) {
            R.id.reloadProgram -> reloadBookmarks()
            R.id.channels -> startActivityForResult(
                Intent(this, ActivityChannelSets::class.java), 1)
            R.id.reminds -> startActivityForResult(
                Intent(this, RemindersActivity::class.java), 1)
            R.id.settings -> startActivityForResult(
                Intent(this, PrefActivity::class.java), 1)
            R.id.tags -> startActivityForResult(
                Intent(this, TagsActivity::class.java), 1)
            R.id.helpMenuItem -> HelpDialog.newInstance(R.xml.main_help)
                .show(supportFragmentManager, "HelpDialog")
            R.id.timeshift -> startActivityForResult(
                Intent(this, TimeshiftActivity::class.java), 1)
            R.id.download_program -> startProgramDownload()
            R.id.smart_tv -> startActivityForResult(
                Intent(this, SmartTVActivity::class.java), 1)
        }
        return super.onOptionsItemSelected(item)
    }

    private val adRefreshDelay = 50000L
    private val adShowInterval = 129600000L

    private lateinit var binding: ActivityMainBinding
    private var adRefreshJob: Job? = null

    override fun editChannelSet(position: Int) {
        channelSets[position].let {
            // Sets with id -1 cannot be edited; isEditableChannelSet applies the same rule.
            if (it.id == -1) return
            startActivityForResult(Intent(this, ActivityChannels::class.java).apply {
                putExtra("set_id_extra", it.id)
                putExtra("set_name_extra", it.name)
                putExtra("show_my_extra", true)
            }, 1)
        }
    }

    override fun isEditableChannelSet(): Boolean =
        channelSets[currentChannelSet].id != -1

    /**
     * Keys here must match the reads in onCreate; note the bundle uses "currentChannelsSet" while
     * preferences use "currentChannelSet".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putInt("currentChannelsSet", currentChannelSet)
            putInt("currentBookmark", currentViewMode)
            putInt("prevBookmark", previousViewMode)
            putString("searchString", searchQuery)
            putBoolean("isSearchExpanded", isSearchExpanded)
            putBoolean("isSearch", searchActive)
            putLong("lockTime", lockTime)
            putString("lockString", lockString)
            putInt("lockOldValue", lockOldValue)
            putBoolean("lockMessageShowed", lockMessageShowed)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every pending coroutine, such as delayed ad shows, download checks and the ad
        // timeout, so none touches the destroyed activity.
        activityScope.cancel()
        interstitialAd?.destroy()
    }

    override fun setCurrentOb(ob: Int) {
        super.setCurrentOb(ob)
        // Hides the keyboard and clears focus from the search view after the base class handles
        // the change.
        searchItem.actionView.run {
            windowToken?.let { ActivityUtils.hideKeyboard(this@MainActivity, it) }
            clearFocus()
        }
    }

    override fun onNavigationItemSelected(itemPosition: Int, itemId: Long): Boolean {
        setCurrentViewMode(itemPosition)
        return true
    }

    override fun selectChannelSet(channelSet: Int) {
        // Reselecting the current set does nothing, so fragments are not torn down needlessly.
        if (currentChannelSet == channelSet) return
        removeBookmarkFragments()
        AppUtils.getPreferences(this).edit {
            // Resets the saved channel position to 0 so the new set does not open at an index from
            // the old set.
            putInt("currentChannel", 0)
        }
        currentChannelSet = channelSet
        mainDataVM.setSelectedSet(channelSets[currentChannelSet].id)
        updateBookmarkTitles()
        updateContent()
    }

    override fun onNavigationDaySelected(position: Int) {
        binding.drawerLayout?.closeDrawer(binding.navigation)
        updateContent()
        selectBookmarkPage(position)
    }

    /**
     * Drawer day and tag picks always go to the all-week page (mode 0), then pass the position to
     * that fragment.
     */
    private fun selectBookmarkPage(position: Int, findTags: Boolean = false) {
        if (!ActivityUtils.isAlive(this)) {
            return
        }

        if (searchActive) {
            resetSearchState()
            // Leaving search does not set previousViewMode, so Back afterwards does not return to
            // the search.
            currentViewMode = 0
            searchItem.collapseActionView()
            showBookmarkFragment()
            selectViewMode(currentViewMode)
        } else if (currentViewMode != 0) {
            // Remembers the mode so Back returns to it; from mode 3, Back goes to 3 again.
            previousViewMode = currentViewMode
            currentViewMode = 0

            showBookmarkFragment()
            selectViewMode(currentViewMode)
        }
        supportFragmentManager.findFragmentByTag(getBookmarkFragmentTag(0))?.let {
            if (it is BookmarkAllWeekFragment) {
                if (findTags) {
                    it.selectTagsDay(position)
                } else {
                    it.selectDay(position)
                }
            }
        }
    }

    override fun onNavigationTagSelected(position: Int) {
        binding.drawerLayout?.closeDrawer(binding.navigation)
        selectBookmarkPage(position, true)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle?.syncState()
    }

    override fun onBackPressed() {
        binding.drawerLayout?.let {
            if (it.isDrawerOpen(binding.navigation)) {
                it.closeDrawer(binding.navigation)
                return
            }
        }
        if (!consumeBackPress()) {
            // Back first closes the drawer, then lets the base class consume it, then returns to a
            // remembered mode, and only then leaves the activity.
            if (previousViewMode != -10) {
                currentViewMode = previousViewMode
                previousViewMode = -10
                selectViewMode(currentViewMode)
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * True for search, mode 1, mode 2 when tags are not shared across all sets, and any custom
     * bookmark; false for mode 0 and for mode 2 with tags across all sets.
     */
    fun isChannelSetSpecific(): Boolean {
        if (searchActive) return true
        val mode = currentViewMode
        return !(mode != 1 && (mode != 2 || AppUtils.getPreferences(this).getBoolean(
            getString(R.string.tags_all_sets_key),
            AppUtils.getBooleanResource(this, R.bool.tags_all_sets_key_default_value))) &&
                currentViewMode <= 2)
    }

    // Category Filter Methods
    fun setFilterCategoryLong() {
        // Acts as a toggle: an active filter is switched off and data reloaded; an inactive one is
        // switched on if saved categories exist, otherwise the dialog opens to pick some.
        val preferences = AppUtils.getPreferences(this)
        val isEnabled = preferences.getBoolean("category_filter_active", false)
        var hasItems = !isEnabled

        activityScope.launch {
            if (hasItems) {
                // The database is read on the IO dispatcher and released before the result is
                // used; only an empty or non-empty answer matters.
                hasItems = withContext(Dispatchers.IO) {
                    val db = ChannelDbHelper(applicationContext)
                    return@withContext db.getCategoryFilter().also {
                        db.release()
                    }.isNotEmpty()
                }
            }
            // Example: filter off with 2 saved categories makes hasItems true, unlike isEnabled
            // false, so it is enabled; with none saved both are false and the dialog opens.
            if (hasItems != isEnabled) {
                preferences.edit {
                    putBoolean("category_filter_active", hasItems)
                }
                reloadData()
            } else {
                showCategoryFilterDialog()
            }
        }
    }

    fun showCategoryFilterDialog() {
        if (!ActivityUtils.isAlive(this)) {
            return
        }

        // The tag check keeps repeated long presses from stacking dialogs.
        if (supportFragmentManager.findFragmentByTag("FilterCategoryDialog") == null) {
            FilterCategoryDialog.newInstance().show(supportFragmentManager, "FilterCategoryDialog")
        }
    }

    fun reloadData() {
        reloadBookmarks()
    }

    // Time Filter Methods
    fun setFilterTimeLong() {
        // Same toggle as the category filter, but the filter counts as having content if a current
        // time filter value is non-zero or any days filter entry exists.
        val preferences = AppUtils.getPreferences(this)
        val isEnabled = preferences.getBoolean("time_filter_active", false)
        var hasItems = !isEnabled

        activityScope.launch {
            if (hasItems) {
                hasItems = withContext(Dispatchers.IO) {
                    val db = ChannelDbHelper(applicationContext)
                    val daysFilter = db.getDaysFilter()
                    db.release()
                    preferences.getInt("current_time_filter", 0) != 0 || daysFilter.isNotEmpty()
                }
            }

            if (hasItems != isEnabled) {
                preferences.edit().putBoolean("time_filter_active", hasItems).apply()
                reloadData()
            } else {
                showTimeFilterDialog()
            }
        }
    }

    fun showTimeFilterDialog() {
        if (!ActivityUtils.isAlive(this)) return

        if (supportFragmentManager.findFragmentByTag("FilterTimeDialog") == null) {
            FilterTimeDialog.newInstance().show(supportFragmentManager, "FilterTimeDialog")
        }
    }

    /**
     * Counts every call and returns true only when the count before this call was above 3; with
     * counts 0 to 3 it returns false, at 4 it returns true.
     */
    private fun incrementLaunchCount(): Boolean {
        val nLaunches = AppUtils.getPreferences(this).getInt("interstitial_n_launches", 0)
        AppUtils.getPreferences(this).edit {
            putInt("interstitial_n_launches", nLaunches + 1)
        }
        return nLaunches > 3
    }

    // Save interstitial shown time and reset counter
    private fun saveInterstitialShown() {
        // Resets the launch counter together with the time, so both conditions must build up again
        // before the next interstitial.
        AppUtils.getPreferences(this).edit {
            putLong("interstitial_ad_time", System.currentTimeMillis())
            putInt("interstitial_n_launches", 0)
        }
    }

    /**
     * With no stored time the clock starts now and the answer is false; a stored time in the
     * future is reset to now with true; otherwise true once adShowInterval ms have passed.
     */
    private fun isTimeForAd(): Boolean =
        AppUtils.getPreferences(this).getLong("interstitial_ad_time", -1)
            .let {
                if (it == -1L) {
                    AppUtils.getPreferences(this).edit {
                        putLong("interstitial_ad_time", System.currentTimeMillis())
                    }
                    false
                } else if (it > System.currentTimeMillis()) {
                    AppUtils.getPreferences(this).edit {
                        putLong("interstitial_ad_time", System.currentTimeMillis())
                    }
                    true
                } else {
                    it + adShowInterval < System.currentTimeMillis()
                }
            }
}

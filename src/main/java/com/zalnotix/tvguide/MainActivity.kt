package com.zalnotix.tvguide

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.NavHostFragment
import app.channels.CallbackDispatcher
import app.di.SearchBackCallback
import app.channels.MainViewModel
import app.channels.SearchTask
import app.channels.SwitchAction
import app.channels.WelcomeEvent
import app.channels.executeAtomicForBookmarkQuery
import app.details.DetailsMainFragment
import app.details.DetailsViewModel
import app.details.SingleChannelFragment
import app.di.ActivityGetter
import app.di.ActivityStateObserver
import app.di.DelayedRestart
import app.di.FlowObserver
import app.di.NavigationItemListener
import app.di.SearchEditorActionListener
import app.di.SearchStateListener
import app.di.StartupCoroutine
import app.di.StartupTask
import app.di.PageBackCallback
import app.permission.createMainIntent
import app.permission.datastore
import app.permission.getDefaultPageId
import app.permission.recordFirstLaunch
import app.program.Program
import app.program.ProgramDetail
import app.tagged.TaggedDelegate
import app.ui.adapters.MainNavAdapter
import app.ui.openChannelSetAdd
import channels.ui.ChannelsEditFragment
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.search.SearchView
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obvirel.TVGuide.R

/**
 * The launcher. The splash stays until the start-up interstitial is shown or given up on;
 * TaggedDelegate is the ad load listener and calls back into the ad members below.
 */
class MainActivity : AppCompatActivity() {
    lateinit var splash: View
    lateinit var splashLite: View
    lateinit var progressLayout: View
    lateinit var progressTextView: TextView
    lateinit var progress: LinearProgressIndicator

    var isSplashFinished = false
    var splashJob: Job? = null
    var adTimeoutJob: Job? = null
    var adRequestTime: Long? = null
    var interstitialAd: InterstitialAd? = null

    /** The main screen's view model, shared with the pages (activityViewModels). */
    val viewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        ActivityGetter(0, this) as () -> ViewModelStore,
        ActivityGetter(1, this) as () -> ViewModelProvider.Factory,
        ActivityGetter(2, this) as () -> CreationExtras,
    )
    val mainViewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        ActivityGetter(3, this) as () -> ViewModelStore,
        ActivityGetter(4, this) as () -> ViewModelProvider.Factory,
        ActivityGetter(5, this) as () -> CreationExtras,
    )

    var toolbar: MaterialToolbar? = null
    var searchView: SearchView? = null
    var navigationView: BottomNavigationView? = null
    val nav: BottomNavigationView? get() = navigationView
    val navigationBar: BottomNavigationView? get() = navigationView
    var drawerLayout: DrawerLayout? = null
    var headerAdapter: MainNavAdapter? = null
    var filterBadge: BadgeDrawable? = null
    var searchFilterBadge: BadgeDrawable? = null
    /** The channel filter's state shows on the filter item's badge, the search filter's on its own. */
    val channelsBadge: BadgeDrawable? get() = filterBadge
    val programsBadge: BadgeDrawable? get() = searchFilterBadge

    /** Back closes the program search while it is shown (SearchStateListener toggles it). */
    val bottomSheetBehavior: Lazy<OnBackPressedCallback> = lazy { SearchBackCallback(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        splash = findViewById(R.id.splash)
        splashLite = findViewById(R.id.splashLite)
        progressLayout = findViewById(R.id.progressLayout)
        progressTextView = findViewById(R.id.progressTextView)
        progress = findViewById(R.id.progress)
        setUpScreen(savedInstanceState)
        if (savedInstanceState == null) {
            requestInterstitial()
        } else {
            hideSplash()
            isSplashFinished = true
        }
        startJobs(savedInstanceState)
    }

    private fun setUpScreen(savedInstanceState: Bundle?) {
        val vm = viewModel
        val filterApplied = Ref.BooleanRef()
        val searchFilterApplied = Ref.BooleanRef()

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.inflateMenu(R.menu.main_toolbar)
        toolbar.setOnMenuItemClickListener(CallbackDispatcher(12, this))
        this.toolbar = toolbar
        filterBadge = BadgeDrawable.create(this).apply { isVisible = false }
        searchFilterBadge = BadgeDrawable.create(this).apply { isVisible = false }

        val searchView = findViewById<SearchView>(R.id.search_view)
        searchView.addTransitionListener(SearchStateListener(vm, this))
        searchView.editText.setOnEditorActionListener(SearchEditorActionListener(vm, this))
        this.searchView = searchView
        onBackPressedDispatcher.addCallback(this, PageBackCallback(this))
        onBackPressedDispatcher.addCallback(this, bottomSheetBehavior.value)

        // The guide page (today or all week, pref "main_page") is the first item and the start page.
        val defaultPageId = getDefaultPageId(this)
        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        val guideTitle = if (defaultPageId == R.id.today_page) R.string.today_page else R.string.allweek_page
        navigation.menu.add(0, defaultPageId, 0, guideTitle).setIcon(android.R.drawable.ic_menu_today)
        navigation.inflateMenu(R.menu.bottom_navigation)
        navigationView = navigation

        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHost.navController
        // Set again after a recreation too: the controller then restores its back stack on it.
        val graph = navController.navInflater.inflate(R.navigation.main_graph)
        graph.setStartDestination(defaultPageId)
        navController.setGraph(graph, intent.extras)
        navigation.setOnItemSelectedListener(NavigationItemListener(navController, 0))
        val switchToolbar = SwitchAction(this, filterApplied, searchFilterApplied, 4)
        navController.addOnDestinationChangedListener { _, destination, _ ->
            switchToolbar(destination.id)
            val item = navigation.menu.findItem(destination.id)
            if (item != null && !item.isChecked) item.isChecked = true
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.addDrawerListener(com.google.android.material.navigation.DrawerKeyboardListener(this, 1))
        drawerLayout = drawer
        val adapter = MainNavAdapter(this)
        val drawerList = findViewById<ListView>(R.id.drawer_list)
        drawerList.adapter = adapter
        drawerList.setOnItemClickListener { _, _, _, id ->
            // A page without a bottom-navigation item (the other guide page) is opened directly.
            if (id != 0L && navigation.menu.findItem(id.toInt()) != null) navigation.selectedItemId = id.toInt()
            else if (id != 0L) navController.navigate(id.toInt())
            drawer.closeDrawers()
        }
        headerAdapter = adapter

        // The welcome screen's "continue" (WelcomeEvent) opens the new channel set screen.
        lifecycleScope.launch {
            for (event in vm.uiState) {
                if (event is WelcomeEvent) openChannelSetAdd(this@MainActivity, getString(R.string.channel_set_default_name))
            }
        }
        lifecycleScope.launch { FlowObserver(1, vm, filterApplied, this@MainActivity).run() }
        lifecycleScope.launch { FlowObserver(3, vm, searchFilterApplied, this@MainActivity).run() }
        // The drawer shows the current channel set, the badges count new channels and reminders
        // that need attention, and no channel set at all means a first start (welcome screen).
        val setsObserver = ActivityStateObserver(this, 0)
        val firstStartObserver = ActivityStateObserver(this, 3)
        vm.channelSets.observe(this) { setsObserver(it); firstStartObserver(it) }
        val channelsBadgeObserver = ActivityStateObserver(this, 1)
        vm.newChannelsCount.observe(this) { channelsBadgeObserver(it ?: 0) }
        val remindersBadgeObserver = ActivityStateObserver(this, 2)
        vm.remindersWrongCount.observe(this) { remindersBadgeObserver(it ?: 0) }
    }

    private fun startJobs(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            splashJob = lifecycleScope.launch { StartupCoroutine(this@MainActivity, 1).run() }
        }
        lifecycleScope.launch { StartupCoroutine(this@MainActivity, 4).run() }
        lifecycleScope.launch { StartupCoroutine(this@MainActivity, 6).run() }
        lifecycleScope.launch { StartupCoroutine(this@MainActivity, 8).run() }
        lifecycleScope.launch(Dispatchers.IO) { StartupTask(2, this@MainActivity).run() }
        intent.getStringExtra("programId")?.takeIf { it.isNotEmpty() }?.let { openProgram(it) }
    }

    /** A reminder notification's program (createMainIntent's "programId") opens in the details screen. */
    private fun openProgram(programId: String) {
        lifecycleScope.launch {
            val application = application as TVGuideApplication
            val reminder = withContext(Dispatchers.IO) {
                application.calendarSyncManager.userDataDao.executeAtomicForBookmarkQuery(programId)
            } ?: return@launch
            if (isFinishing || isDestroyed) return@launch
            ViewModelProvider(this@MainActivity)[DetailsViewModel::class.java].program = Program(reminder)
            if (supportFragmentManager.findFragmentByTag("DetailsMain") == null) {
                supportFragmentManager.commit {
                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    add(R.id.fullscreen_container, DetailsMainFragment(), "DetailsMain")
                }
            }
        }
    }

    private fun requestInterstitial() {
        adRequestTime = System.currentTimeMillis()
        // Neither loaded nor failed within 5 s: the start goes on without the ad.
        adTimeoutJob = lifecycleScope.launch {
            delay(5000L)
            hideSplash()
            proceedWithoutAd()
        }
        val loader = InterstitialAdLoader(this)
        loader.setAdLoadListener(TaggedDelegate(1, this))
        loader.loadAd(AdRequestConfiguration.Builder(getString(R.string.interstitial_ad_unit)).build())
    }

    private fun hideSplash() {
        splash.isGone = true
        splashLite.isGone = true
    }

    /** An ad arrived: the timeout no longer applies, the splash stays until the ad is shown. */
    fun onAdReady() {
        adTimeoutJob?.cancel()
    }

    /** An ad that arrived within 5 s leaves time to open the databases before the guide shows. */
    fun onAdLoadedEarly() {
        (application as TVGuideApplication).calendarSyncManager
    }

    fun proceedWithoutAd() {
        isSplashFinished = true
    }

    fun showAdDelayed(delayMillis: Long) {
        lifecycleScope.launch {
            delay(delayMillis)
            if (!isFinishing && !isDestroyed) showInterstitial(this@MainActivity)
        }
    }

    /** The splash is gone: the first launch is recorded and the guide asks for fresh data. */
    fun onSplashHidden() {
        splashJob = null
        lifecycleScope.launch {
            recordFirstLaunch(this@MainActivity, System.currentTimeMillis())
            StartupTask(1, this@MainActivity).run()
        }
    }

    /** Ends the splash after delayMillis (a details screen opened while it showed). */
    fun delayStartup(delayMillis: Long) {
        splashJob = lifecycleScope.launch {
            delay(delayMillis)
            isSplashFinished = true
            hideSplash()
            onSplashHidden()
        }
    }

    /** Opens the databases behind the splash, so the first page reads them without waiting. */
    suspend fun loadStartupData() {
        val application = application as TVGuideApplication
        application.calendarSyncManager.getUpcomingReminders()
        application.programUpdater
    }

    fun updateLastStartTime(time: Long) {
        lifecycleScope.launch {
            datastore.edit { it[longPreferencesKey("last_launch_date")] = time }
        }
    }

    /** Sets reminders on the programs of add and takes them off those of remove. */
    fun updateFavorites(add: List<Program>, remove: List<Program>) {
        val application = application as TVGuideApplication
        val vm = viewModel
        application.mainScope.launch(Dispatchers.IO) {
            application.calendarSyncManager.updateReminders(application, add, remove)
            // The lists and the details screen show the new reminder marks.
            vm.notifyBookmarksChanged(add + remove)
        }
    }

    /** The details screen's reminder button: the same update as updateFavorites. */
    fun markWatched(add: List<ProgramDetail>, remove: List<ProgramDetail>) {
        updateFavorites(add, remove)
    }

    /** Opens the schedule of one channel (by its uuid) over the current page. */
    fun openChannel(channelId: String) {
        lifecycleScope.launch {
            val application = application as TVGuideApplication
            val channel = withContext(Dispatchers.IO) { application.calendarSyncManager.getChannel(channelId) }
                ?: return@launch
            if (isFinishing || isDestroyed) return@launch
            supportFragmentManager.commit {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                add(R.id.fullscreen_container, SingleChannelFragment().apply {
                    arguments = bundleOf(
                        "channelUUID" to channel.uuid,
                        "channelId" to channel.id,
                        "channelName" to channel.name,
                        "channelNumber" to channel.number,
                        "channelBothId" to channel.bothId(),
                    )
                }, "SingleChannel")
            }
        }
    }

    fun openChannelsEditor() {
        if (supportFragmentManager.findFragmentByTag("ChannelsEdit") != null) return
        supportFragmentManager.commit {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // Like the other overlay screens, no back-stack entry: the editor's own back handling
            // (BaseViewModelFragment.navigateBack) closes its search first, then removes it.
            add(R.id.fullscreen_container, ChannelsEditFragment(), "ChannelsEdit")
        }
    }

    /** A submitted channel search is kept as a suggestion. */
    fun saveSearchQuery(query: String) {
        val vm = viewModel
        lifecycleScope.launch(Dispatchers.IO) { SearchTask(vm, query, 0).run() }
    }

    /** A new theme takes effect after a short pause, by recreating the screen. */
    suspend fun applyTheme(theme: String) {
        delay(200L)
        TVGuideApplication.applyNightMode(theme)
        recreate()
    }

    /** The guide page became Today ("main_page" 0): the screen restarts with it as start page. */
    fun setFirstMode(delayMillis: Int) {
        lifecycleScope.launch { DelayedRestart(0, delayMillis.toLong(), this@MainActivity).run() }
    }

    /** The guide page became All week ("main_page" 1): the screen restarts with it as start page. */
    fun setSecondMode(delayMillis: Int) {
        lifecycleScope.launch { DelayedRestart(0, delayMillis.toLong(), this@MainActivity).run() }
    }

    companion object {
        /** Starts the main screen anew (a setting that shapes it changed). */
        @JvmStatic
        fun restart(activity: Activity) {
            activity.finish()
            activity.startActivity(createMainIntent(activity, null))
            activity.overridePendingTransition(0, 0)
        }

        /** Shows the loaded interstitial once; the splash ends behind it. */
        @JvmStatic
        fun showInterstitial(activity: MainActivity) {
            val ad = activity.interstitialAd ?: return
            activity.interstitialAd = null
            activity.hideSplash()
            activity.isSplashFinished = true
            ad.show(activity)
        }
    }
}

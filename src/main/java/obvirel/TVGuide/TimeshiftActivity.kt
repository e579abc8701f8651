/*
 * Hosts the timeshift screen: a navigation drawer, a status line for download progress or prompts,
 * and a bookmark fragment that is added once the timeshift files are present. Channel sets from
 * ChannelViewModel drive which set is current; only after the first channel-set update does the
 * activity start observing download stages from DownloadViewModel. Each stage either clears the
 * bookmark fragments, shows status text, or re-adds the fragment. The current set index is kept in
 * saved instance state and in preferences, and the working directory and file lists are resolved
 * lazily once per activity instance.
 */
package obvirel.TVGuide

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import viewmodel.ChannelViewModel
import viewmodel.DownloadStage
import viewmodel.DownloadViewModel
import model.ChannelSet
import databinding.ActivityTimeshiftBinding
import java.io.File
import java.util.Calendar
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.BaseActivity
import app.BookmarkFragment
import app.BookmarkTimeshiftFragment
import app.ChannelActionListener
import app.ChannelDbHelper
import app.HelpDialogFragment
import app.LeftPanelWidthHolder
import app.TimeshiftFileProvider
import app.TimeshiftResetDialog
import app.WeekCatalog
import util.AppUtils
import util.ChannelSetUtils
import util.isSafe
import app.TimeUtils

class TimeshiftActivity : BaseActivity(),
    LeftPanelWidthHolder, ChannelActionListener, TimeshiftFileProvider {
    /**
     * Index into channelSets, not a channel-set id; it is clamped to 0 when the channel-set list
     * comes back shorter than this index.
     */
    override var currentChannelSet: Int = 0
    private lateinit var channelSets: List<ChannelSet>
    var drawerToggle: ActionBarDrawerToggle? = null
    private lateinit var binding: ActivityTimeshiftBinding
    override var drawerWidth: Int = 0
    private lateinit var mainDataVM: ChannelViewModel
    /**
     * Last stage seen by onDownloadStateChanged; it starts at COMPLETE, so showBookmarkFragment
     * can proceed before any stage arrives.
     */
    private var downloadState: DownloadStage = DownloadStage.COMPLETE

    /**
     * Evaluated once per activity instance, so a later change to the working-place preference is
     * only seen after recreation. A stored value of "1" picks app-specific external storage, which
     * can be null when that storage is unavailable; showDownloadPrompt checks for that null.
     */
    private val workingDirLazy = lazy {
        val useExternal = AppUtils.getPreferences(this).getString(
                getString(R.string.preference_working_place_2), "0") == "1"
        if (useExternal) getExternalFilesDir(null) else filesDir
    }

    /**
     * Takes the first two entries of WeekCatalog's date list, so that list needs at least two
     * names; each name is resolved against workingDir.
     */
    private val timeshiftFilesLazy = lazy {
        val (dates, _) = WeekCatalog.files()
        arrayOf(File(workingDir, dates[0]), File(workingDir, dates[1]))
    }

    /**
     * Copies WeekCatalog's id-to-name map into a new mutable map whose values are Files under
     * workingDir.
     */
    private val fileMapLazy = lazy {
        WeekCatalog.files().second.mapValuesTo(mutableMapOf()) {
            File(workingDir, it.value)
        }
    }

    /**
     * Reselecting the current set does nothing. Otherwise the shown bookmark fragments are
     * removed, the stored "currentChannel" is reset to 0, and the new set's id is passed to the
     * view model.
     */
    override fun onChannelSetSelected(position: Int) {
        if (currentChannelSet != position) {
            clearTimeshiftFragments()
            val edit = AppUtils.getPreferences(this).edit()
            edit.putInt("currentChannel", 0)
            edit.apply()

            currentChannelSet = position
            mainDataVM.setChannelId(channelSets[currentChannelSet].id)
        }
    }

    val workingDir: File? by workingDirLazy

    /**
     * On layouts without a drawer, drawerToggle stays null and a plain home button is enabled
     * instead. The drawer width is the screen width minus leftPanelWidth, capped at the max
     * dimension. For example, 1080 px minus 200 px gives 880, and with an 840 px cap the drawer is
     * 840.
     */
    private fun setupDrawer() {
        binding.drawerLayout?.let { drawer ->
            drawerToggle = ActionBarDrawerToggle(this, drawer, binding.toolbarLayout.root,
                R.string.app_name, R.string.app_name)
            drawer.addDrawerListener(drawerToggle!!)
            drawerToggle!!.isDrawerIndicatorEnabled = true
            drawerToggle!!.syncState()
        }

        if (drawerToggle == null) {
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }

        drawerWidth = min(resources.displayMetrics.widthPixels - leftPanelWidth,
            AppUtils.getPixelDimen(this, R.dimen.nav_drawer_max_width))
        binding.navView.layoutParams.width = drawerWidth
    }

    /**
     * Removes only BookmarkFragment and BookmarkSearchFragment instances, all in one transaction.
     */
    private fun clearTimeshiftFragments() {
        val ft = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is BookmarkFragment || fragment is BookmarkSearchFragment) {
                ft.remove(fragment)
            }
        }
        ft.commit()
    }

    private val isDownloadBusy: Boolean
        get() = downloadState !in arrayOf(DownloadStage.STARTED, DownloadStage.REPLACING)

    /**
     * The previous stage is captured before it is overwritten, so REPLACING clears the fragments
     * only on entry; repeated REPLACING updates just refresh the text.
     */
    private fun onDownloadStateChanged(state: Pair<DownloadStage, Int>) {
        val previousState = downloadState
        downloadState = state.first
        when (state.first) {
            DownloadStage.COMPLETE -> showBookmarkFragment()
            DownloadStage.UNZIP -> binding.statusView.apply {
                visibility = View.VISIBLE
                setText(R.string.wait_please_string)
                isClickable = false
            }
            DownloadStage.FAILED, DownloadStage.CLEARED -> showBookmarkFragment(true)
            DownloadStage.STARTED -> clearTimeshiftFragments()
            DownloadStage.REPLACING -> {
                if (previousState != DownloadStage.REPLACING) clearTimeshiftFragments()
                binding.statusView.apply {
                    visibility = View.VISIBLE
                    setText(R.string.download_replacing_files)
                    isClickable = false
                }
            }
            DownloadStage.PROGRESS -> binding.statusView.apply {
                visibility = View.VISIBLE
                text = String.format(context.getString(R.string.download_progress_percent),
                    state.second, "%")
                isClickable = false
            }
        }
    }

    /**
     * A null workingDir shows a non-clickable storage message. Otherwise tapping the status view
     * starts a manual download.
     */
    private fun showDownloadPrompt() {
        binding.statusView.apply {
            visibility = View.VISIBLE
            if (workingDir == null) {
                setText(R.string.sd_card_not_available)
                isClickable = false
                setOnClickListener(null)
            } else {
                setText(R.string.program_not_downloaded)
                isClickable = true
                setOnClickListener {
                    startManualDownload()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onActivityPause() {
        val editor = AppUtils.getPreferences(this).edit()
        editor.putInt("currentChannelSet", currentChannelSet)
        editor.apply()
    }

    /**
     * The action string tells ProgramDownloader that this download was requested by the user.
     */
    private fun startManualDownload() {
        val intent = Intent(applicationContext, ProgramDownloader::class.java).apply {
            action = "obvirel.TVGuide.action_download_program_manual"
        }
        startService(intent)
    }

    /**
     * force replaces an existing tagged fragment with a fresh one. Without force, a fragment is
     * added only if none is tagged yet. For example, FAILED with a fragment present removes it and
     * adds a new one, while COMPLETE leaves it in place.
     */
    private fun showBookmarkFragment(force: Boolean = false) {
        if (!isSafe || !isDownloadBusy) return

        if (!hasTimeshiftFiles()) {
            showDownloadPrompt()
        } else {
            val downloadFragment =
                supportFragmentManager.findFragmentByTag("BookmarkTimeshiftFragment")
            supportFragmentManager.beginTransaction().apply {
                if (downloadFragment != null && force) {
                    remove(downloadFragment)
                }

                if (downloadFragment == null || force) {
                    add(R.id.content_frame, BookmarkTimeshiftFragment.newInstance(),
                            "BookmarkTimeshiftFragment")
                }
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                commit()
            }
        }
    }

    /**
     * The drawer is closed first, and the chosen position is then forwarded to the visible
     * bookmark fragment.
     */
    override fun onDrawerItemChosen(position: Int) {
        binding.drawerLayout?.closeDrawer(binding.navView)
        updateBookmarkFragment(position)
    }

    private fun updateBookmarkFragment(position: Int) {
        if (!isSafe) return
        // A missing tag yields null, which fails the type check, so nothing happens.
        supportFragmentManager.findFragmentByTag(
            "BookmarkTimeshiftFragment"
        ).let { if (it is BookmarkTimeshiftFragment) it.updateChannelSet(position) }
    }

    override fun getTimeshiftFiles(): Array<File> = timeshiftFilesLazy.value

    override fun onPageSelected(position: Int) = Unit

    /**
     * The reset runs on the IO dispatcher and closes its own database helper. Clearing the
     * fragments and reloading the view model have to happen on the main dispatcher afterwards,
     * since they touch fragments and UI-bound state.
     */
    fun resetTimeshiftAll() {
        lifecycleScope.launch(Dispatchers.IO) {
            val channelSetId = channelSets[currentChannelSet].id
            val resetHelper = ChannelDbHelper(applicationContext)
            ChannelSetUtils.resetChannelSet(resetHelper, channelSetId)
            resetHelper.close()

            withContext(Dispatchers.Main) {
                clearTimeshiftFragments()
                mainDataVM.reload()
            }
        }
    }

    /**
     * An open drawer swallows the first back press.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout?.isDrawerOpen(binding.navView) == true) {
            binding.drawerLayout?.closeDrawer(binding.navView)
        } else {
            super.onBackPressed()
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Pass any configuration change to the drawer toggles
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTimeshiftBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupActionBar(true, false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupDrawer()

        if (savedInstanceState != null) {
            // Restores the value written by onSaveInstanceState under the same
            // "currentChannelsSet" key. A fresh start reads the preference instead and shows help,
            // unless a help dialog is already attached.
            currentChannelSet = savedInstanceState.getInt("currentChannelsSet")
        } else {
            currentChannelSet =
                    AppUtils.getPreferences(this).getInt("currentChannelSet", 0)
            lifecycleScope.launchWhenCreated {
                if (supportFragmentManager.findFragmentByTag("HelpDialog") == null) {
                    HelpDialogFragment.newInstance(R.xml.timeshift_help)
                        .show(supportFragmentManager, "HelpDialog")
                }
            }
        }

        val downloadViewModel = ViewModelProvider(this)[DownloadViewModel::class.java]
        mainDataVM = ViewModelProvider(this)[ChannelViewModel::class.java]
        // Ensures the download-stage observer is attached once, and only after channelSets is set,
        // so stage callbacks never run before the channel sets are loaded.
        var stageObserved = false
        mainDataVM.channelSetsLive().observe(this) { (channelsSets, _) ->
            this@TimeshiftActivity.channelSets = channelsSets
            if (currentChannelSet >= channelSets.size) currentChannelSet = 0
            mainDataVM.setChannelId(channelSets[currentChannelSet].id)
            if (!stageObserved) {
                stageObserved = true
                downloadViewModel.stageLive().observe(this) { onDownloadStateChanged(it) }
            }
        }

        // Each bookmark update re-runs showBookmarkFragment without force, so an existing fragment
        // is kept.
        mainDataVM.bookmarksLive().observe(this) {
            showBookmarkFragment()
        }

        val cal = Calendar.getInstance()
        val tz = cal.timeZone
        // rawOffset excludes daylight saving, so the offset shown is the zone's standard offset.
        binding.timezoneView.text = "${TimeUtils.formatOffset(tz.rawOffset)} ${tz.displayName}"
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.timeshift_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When a drawer exists, the toggle consumes the home-button click that opens it.
        if (drawerToggle?.onOptionsItemSelected(item) == true) return true
        when(item.itemId) {
            R.id.helpMenuItem -> HelpDialogFragment.newInstance(R.xml.timeshift_help)
                .show(supportFragmentManager, "HelpDialog")
            R.id.resetMenuItem -> TimeshiftResetDialog().show(supportFragmentManager,
                "TimeshiftResetDialog")
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncs the indicator again after restored state is applied, so it matches the drawer's
        // actual open or closed state.
        drawerToggle?.syncState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("currentChannelsSet", currentChannelSet)
    }

    override fun getFileMap(): Map<Int, File> = fileMapLazy.value

}

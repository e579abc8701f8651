/*
 * Runs the channel-choosing screen for one channel set: a two-page pager with a splash panel on
 * top that offers the Later, Skip and Chase buttons. onCreate reads the set name and id from the
 * launching intent, builds a ChannelsViewModel from them and wires its LiveData and the buttons to
 * the handlers below. Chase and Skip lock the splash buttons and hand the work to the view model,
 * whose finish event opens MainActivity. Done opens MainActivity directly once at least one
 * channel is chosen. isLocked and isSplashClosed survive recreation through the saved-state
 * bundle, while channelCount is refilled by the channel list observer.
 */
package obvirel.TVGuide

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.core.content.edit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import databinding.ActivityChannels2Binding

import java.util.Calendar

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import utils.appPreferences
import utils.showToast

import vm.ChannelsViewModel
import vm.ChannelsViewModelFactory

class ActivityChannels2 : ActivityChannelsBase() {

    companion object

    /**
     * Size of the latest channel list; the Done button and back-press handling both depend on
     * whether it is zero.
     */
    private var channelCount = 0
    private var isLocked = false
    private var isSplashClosed = false
    private var setName = "none"

    private lateinit var binding: ActivityChannels2Binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityChannels2Binding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(showHome = false)
        // The non-null assertion makes set_name_extra a required extra, and an intent without it
        // throws here.
        val setName = intent.getStringExtra("set_name_extra")!!
        title = setName
        binding.pager.adapter = FragmentsAdapter(supportFragmentManager)

        val setId = intent.getIntExtra("set_id_extra", 0)
        val factory = ChannelsViewModelFactory(application, setName, setId)
        viewModel = ViewModelProvider(this, factory).get(ChannelsViewModel::class.java)

        viewModel.myChannels.observe(this) { list ->
            updateTabTitles(list)
        }

        viewModel.title.observe(this) { applyTitle(it) }

        // This runs only on first creation, so a recreated activity keeps the page the pager
        // restored instead of jumping back to index 1.
        if (savedInstanceState == null && intent.hasExtra("show_my_extra")) {
            binding.pager.currentItem = 1
        }

        if (savedInstanceState != null) {
            isLocked = savedInstanceState.getBoolean("isLocked", false)
            isSplashClosed = savedInstanceState.getBoolean("isSplashClosed", false)
        }

        if (isSplashClosed) {
            binding.splash.visibility = View.GONE
        }

        // Re-applies the lock taken by Chase or Skip before recreation; the Done button is not
        // part of this lock.
        if (isLocked) {
            binding.laterButton.isEnabled = false
            binding.skipButton.isEnabled = false
            binding.chaseButton.isEnabled = false
        }
        // Hours by which the device time zone is ahead of UTC+3
        val timeZone = Calendar.getInstance().timeZone
        // rawOffset is in milliseconds and excludes daylight saving, so UTC+5 gives 18000000 /
        // 3600000 - 3 = 2 and the hint shows 2. Integer division drops the half hour, so UTC+3:30
        // gives 0 and hides the hint.
        val offsetHours = timeZone.rawOffset / 3600000 - 3
        val dublesWarning = binding.dublesHint
        if (offsetHours > 0) {
            dublesWarning.visibility = View.VISIBLE
            dublesWarning.text =
                    String.format(getString(R.string.dialog_channels_dubles_hint), offsetHours)
        } else {
            dublesWarning.visibility = View.GONE
        }

        viewModel.myChannels.observe(this, ::onChannelListChanged)

        viewModel.setName.observe(this, ::updateSetName)

        binding.doneButton.setOnClickListener(::onDoneClicked)
        binding.laterButton.setOnClickListener(::onLaterClicked)
        binding.skipButton.setOnClickListener(::onSkipClicked)
        binding.chaseButton.setOnClickListener(::onChaseClicked)

        viewModel.finishEvent.observe(this, ::onChaseFinished)
    }

    private fun updateTabTitles(list: List<*>) {
        // Tab 1 is the chosen-channels page, so 4 channels give the title "Мои (4)", and the
        // adapter receives the same count.
        binding.tabs.getTabAt(1)?.text = "Мои (${list.size})"
        (binding.pager.adapter as FragmentsAdapter).setMyChannelsCount(list.size)
    }

    private fun applyTitle(result: String) {
        title = result
    }

    private fun onChaseClicked(view: View) {
        view.isEnabled = false
        binding.skipButton.isEnabled = false
        binding.laterButton.isEnabled = false
        isLocked = true
        viewModel.chase()
    }

    /**
     * The event value is ignored, so any emission leaves the screen.
     */
    private fun onChaseFinished(result: Int) {
        startMainActivity()
    }

    private fun onChannelListChanged(list: List<*>) {
        channelCount = list.size
        // Later sets this preference flag and startMainActivity clears it; while it is set, the
        // splash hides itself as soon as the set has channels.
        if (channelCount > 0 && appPreferences(this).getBoolean("chaselnotcompre", false)) {
            binding.splash.visibility = View.GONE
            isSplashClosed = true
        }
    }

    private fun updateSetName(value: String) {
        if (!value.isBlank())
            setName = value
    }

    private fun onDoneClicked(view: View) {
        if (channelCount > 0) {
            view.isEnabled = false
            startMainActivity()
        } else {
            showToast(this, R.string.choose_channels_string)
        }
    }

    private fun onLaterClicked(view: View) {
        lifecycleScope.launch {
            delay(250)
            // The preference is written at once, but the splash hides only after the 250 ms pause;
            // lifecycleScope cancels that pause if the activity is destroyed first.
            binding.splash.visibility = View.GONE
            isSplashClosed = true
        }
        appPreferences(this).edit {
            putBoolean("chaselnotcompre", true)
        }
    }

    private fun onSkipClicked(view: View) {
        view.isEnabled = false
        binding.chaseButton.isEnabled = false
        binding.laterButton.isEnabled = false
        isLocked = true
        viewModel.skip()
    }

    private fun startMainActivity() {
        // Clears the Later flag and turns on the autostart preference before leaving the screen.
        appPreferences(this).edit {
            putBoolean("chaselnotcompre", false)
            putBoolean(getString(R.string.download_autostart_key), true)
        }
        // On API 21 and above MainActivity starts at once. Below that it starts from GlobalScope
        // one second later, after finish() has already run, so the launch does not depend on this
        // activity's lifecycle.
        if (Build.VERSION.SDK_INT >= 21) {
            val startMain = Intent(applicationContext, MainActivity::class.java)
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(startMain)
        } else {
            GlobalScope.launch {
                delay(1000)
                val startMain = Intent(applicationContext, MainActivity::class.java)
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(startMain)
            }
        }
        finish()
    }

    override fun onBackPressed() {
        // When the splash is dismissed and nothing is chosen, back reopens the splash and unlocks
        // its buttons instead of leaving.
        if (isSplashClosed && channelCount == 0) {
            binding.skipButton.isEnabled = true
            binding.chaseButton.isEnabled = true
            binding.laterButton.isEnabled = true
            binding.splash.visibility = View.VISIBLE
            isSplashClosed = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // channelCount and setName are not saved, because the observers refill them after
        // recreation.
        outState.putBoolean("isLocked", isLocked)
        outState.putBoolean("isSplashClosed", isSplashClosed)
    }
}

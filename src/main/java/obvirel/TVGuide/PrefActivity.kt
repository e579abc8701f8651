/*
 * Hosts the settings screen, whose preference fragment it finds by the tag "PrefFragment", and
 * carries out the actions that fragment asks for. Export, import and auto-download first check
 * premium status and connectivity, then pass the purchase token to the settings or worker code.
 * Export and import report back through a result code: 1 means success, -10 means empty, and
 * anything else means failure. The lateinit fields are all set in onCreate, so the other members
 * can only be called after it runs. The activity listens for preference changes only between
 * onResume and onPause, and restarts itself when the theme changes.
 */
package obvirel.TVGuide

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.CheckBoxPreference
import cb.BillingViewModel
import cb.PrefViewModel
import ta.BaseActivity
import ta.PermissionHost
import wa.MessageDialog
import ya.AppUtils

class PrefActivity : BaseActivity(), SharedPreferences.OnSharedPreferenceChangeListener,
        PermissionHost {
    // Runs the action with the purchase token, only for premium users with a connection
    private fun c1(termination: (String) -> Unit) {
        // message is assigned on each branch that does not return, so the final toast always has a
        // value. The connected branch returns even when the token is null, so a missing token
        // skips the action without any toast.
        val message: Int
        val isPurchased = AppUtils.isPremium(this)
        if (isPurchased) {
            val isConnected = AppUtils.isOnline(this)
            if (isConnected) {
                val token = billingVM.getPurchaseToken()
                token?.let { termination.invoke(it) }
                return
            } else {
                message = R.string.check_internet_connection
            }
        } else {
            message = R.string.pr_premium_text_available_only_for_premium
        }
        AppUtils.showToast(this, message)
    }

    override fun hasStoragePermission(activity: AppCompatActivity): Boolean =
            super.hasStoragePermission(activity)

    /**
     * The block is run by the inherited handler; onRequestPermissionsResult passes one that
     * applies preference action 4.
     */
    override fun handlePermissionResult(activity: AppCompatActivity,
                                        requestCode: Int,
                                        permissions: Array<out String>,
                                        grantResults: IntArray,
                                        block: () -> Unit) {
        super.handlePermissionResult(activity, requestCode, permissions, grantResults, block)
    }

    override fun requestPermissions(activity: AppCompatActivity) {
        super.requestPermissions(activity)
    }
    private lateinit var billingVM: BillingViewModel

    /**
     * Result 1 shows the success toast. For -10, return@exportPrefs shows the dialog and skips the
     * toast. Any other code, such as 0, shows the failure toast.
     */
    fun exportSettings() = c1 {
        prefVM.exportPrefs(it) { resultCode ->
            val message = when (resultCode) {
                1 -> R.string.settings_export_success
                // -10: nothing to export
                -10 -> {
                    MessageDialog.newInstance(getString(R.string.settings_export_empty))
                            .show(supportFragmentManager, "SimpleMessageDialog")
                    return@exportPrefs
                }
                else -> R.string.settings_export_failed
            }
            AppUtils.showToast(this, message)
        }
    }

    /**
     * includeNotifications is passed straight to the view model. On success, widgets are refreshed
     * before the restart so that both widgets and screen show the imported values.
     */
    fun importSettings(includeNotifications: Boolean) = c1 {
        prefVM.importPrefs(it, includeNotifications) { resultCode ->
            when (resultCode) {
                1 -> {
                    WidgetRefresher.refreshAll(applicationContext)
                    AppUtils.showToast(this, R.string.settings_import_success)
                    restartActivity()
                }
                // -10: nothing to import
                -10 -> {
                    MessageDialog.newInstance(getString(R.string.settings_import_empty))
                            .show(supportFragmentManager, "SimpleMessageDialog")
                }
                else -> AppUtils.showToast(this, R.string.settings_import_failed)
            }
        }
    }

    /**
     * The result of the purchase comes back through the purchase event observed in onCreate, not
     * through a return value.
     */
    fun purchasePremium() = billingVM.launchPurchase(this)

    fun ensurePermission() {
        val granted = hasStoragePermission(this)
        if (!granted) requestPermissions(this)
    }

    fun ensureCalendarPermission() {
        val granted = hasStoragePermission(this)
        if (granted) {
            // A missing key reads as -1, so an absent or zero id triggers the request and an id of
            // 5 does not; nothing happens unless the storage check passes.
            val calendarId = pref.getInt(
                    "reminder_calendar_id", -1)
            if (calendarId < 1) {
                requestPermissions(this)
            }
        }
    }

    fun setSelfRemindsChecked() {
        // findPreference gives null if the fragment lacks this key, and then the safe call does
        // nothing.
        val preference = fragment.findPreference<CheckBoxPreference>(
                getString(R.string.preference_isSelfReminds))
        preference?.isChecked = true
    }

    /**
     * checkPref is unchecked again when the user is not premium or is offline, so the checkbox
     * matches what was scheduled. If enabled and online but the token is null, nothing is
     * scheduled; if disabled, both workers are cancelled.
     */
    fun handleAutoDownloadToggle(checkPref: CheckBoxPreference) {
        val isPurchased = AppUtils.isPremium(this)
        if (isPurchased) {
            val enabled = AppUtils.getBoolean(
                    this, R.string.sync_autodownload_key,
                    R.bool.preference_sync_autodownload_default_value
            )
            if (enabled) {
                val isConnected = AppUtils.isOnline(this)
                if (isConnected) {
                    val token = billingVM.getPurchaseToken()
                    token?.let { AppServerWorker.schedule(applicationContext, it) }
                } else {
                    checkPref.isChecked = false
                    AppUtils.showToast(this, R.string.check_internet_connection)
                }
            } else {
                AppServerWorker.cancel(applicationContext)
                ProgramDownloadWorker.cancelProgramDownload(applicationContext)
            }
        } else {
            AppUtils.showToast(this, R.string.pr_premium_text_available_only_for_premium)
            checkPref.isChecked = false
        }
    }

    fun applyPreference(action: Int) = prefVM.applyPreference(action)

    fun restartActivity() {
        // The launching intent is reused so the new instance gets the same extras.
        val intent = intent
        finish()
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pref)
        setupToolbar(true)
        // Both view models are scoped to this activity, so they survive configuration changes.
        prefVM = ViewModelProvider(this).get(PrefViewModel::class.java)
        billingVM = ViewModelProvider(this).get(BillingViewModel::class.java)
        // Every purchase event calls handlePurchaseEvent; the event value itself is not read.
        billingVM.getPurchaseEvent().observe(this, Observer {
            billingVM.handlePurchaseEvent()
        })
        pref = AppUtils.getPrefs(this)
        // The layout must already hold a PrefFragment with this tag, otherwise the cast throws.
        fragment = supportFragmentManager.findFragmentByTag("PrefFragment") as PrefFragment
        secondaryPrefVM = ViewModelProvider(this).get(PrefViewModel::class.java)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionResult(this, requestCode, permissions, grantResults) {
            applyPreference(4)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10 with RESULT_OK restarts; cancelled results and other codes are
        // ignored.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK)
            restartActivity()
    }

    override fun onResume() {
        super.onResume()
        // This pairs with the unregister in onPause, so changes are heard only while the screen is
        // in front; purchases are refreshed on every return.
        pref.registerOnSharedPreferenceChangeListener(this)
        billingVM.refreshPurchases()
    }

    override fun onPause() {
        super.onPause()
        pref.unregisterOnSharedPreferenceChangeListener(this)
        // Widgets are scheduled to refresh on leaving, so changes made here reach them.
        WidgetRefresher.scheduleRefresh(applicationContext)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Only the theme key reacts; it is compared against the resource string each time, and any
        // other key is ignored.
        if (key == getString(R.string.preference_theme_key_2)) {
            WidgetRefresher.refreshAll(applicationContext)
            restartActivity()
        }
    }

    private lateinit var prefVM: PrefViewModel
    private lateinit var pref: SharedPreferences
    private lateinit var fragment: PrefFragment
    private lateinit var secondaryPrefVM: PrefViewModel
}

/*
 * Screen for reminders with a menu to go up, reload and show help. Back first tries to close a
 * details fragment. The up button may start MainActivity before this activity finishes.
 */
package obvirel.TVGuide

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import ta.HelpDialogFragment
import ya.preferences

class RemindersActivity : RemindersActivityBase() {
    override val isNavigationEnabled: Boolean
        get() = true

    @SuppressLint("GestureBackNavigation")
    override fun onBackPressed() {
        // popDetailsFragment returns false when there is nothing to close, and only then does the
        // default back handling run.
        if (!popDetailsFragment())
            super.onBackPressed()
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reminders_activity)
        setupToolbar(isRoot = false)
        registerLifecycleObserver()
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.reminders_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Unless the "chaselnotcompre" preference is true, MainActivity is started before
                // this activity finishes. When the preference is true, up only finishes.
                if (!preferences.getBoolean("chaselnotcompre", false)) {
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    startActivity(intent)
                }
                finish()
                true
            }
            R.id.reloadProgram -> {
                // Needs a fragment added under the tag "BookmarkRemindersFragment", because the
                // cast expects it to be present.
                val fragment = supportFragmentManager.findFragmentByTag("BookmarkRemindersFragment") as BookmarkRemindersFragment
                fragment.resetAndReload()
                true
            }
            R.id.helpMenuItem -> {
                val fragment = HelpDialogFragment.newInstance(R.xml.reminders_help)
                fragment.show(supportFragmentManager, "HelpDialog")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

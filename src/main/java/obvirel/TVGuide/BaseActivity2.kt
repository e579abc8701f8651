package obvirel.TVGuide

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/** Base of the older screens that carry their own toolbar (R.id.toolbar) in the layout. */
open class BaseActivity2 : AppCompatActivity() {

    /** Makes the layout's toolbar the action bar; [showHome] shows the Up arrow, which closes the screen. */
    fun setupToolbar(showHome: Boolean) {
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        supportActionBar?.setDisplayHomeAsUpEnabled(showHome)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

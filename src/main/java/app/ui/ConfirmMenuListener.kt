package app.ui

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import obvirel.TVGuide.R

/** The save item of an edit screen's toolbar confirms the screen (CallbackDispatcher 9's body). */
class ConfirmMenuListener(private val fragment: BaseConfirmFragment) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) fragment.onConfirm()
        return true
    }
}

package app.main

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.util.navigateUp
import obvirel.TVGuide.R

/** Toolbar menu of an overlay panel (kind 25: the new-channels panel): "close" removes it. */
class MenuClickListener(val kind: Int, val fragment: Fragment) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId != R.id.close) return false
        navigateUp(fragment)
        return true
    }
}

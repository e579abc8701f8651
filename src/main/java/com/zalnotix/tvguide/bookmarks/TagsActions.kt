package com.zalnotix.tvguide.bookmarks

import android.view.MenuItem
import app.channels.CallbackDispatcher
import app.permission.BaseViewModelFragment

/** Back arrow of the tags page inside its full-screen host: the host closes (DispatchClickListener 21). */
fun Tags.navigateBack() {
    (parentFragment as? BaseViewModelFragment)?.navigateBack()
}

/** The tags toolbar menu (create_tag, select_all, deselect_all): CallbackDispatcher kind 19. */
fun Tags.dispatchMenuItemClick(it: MenuItem): Boolean {
    CallbackDispatcher(19, this).onMenuItemClick(it)
    return true
}

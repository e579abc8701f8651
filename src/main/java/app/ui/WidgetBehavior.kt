package app.ui

import app.channels.MainViewModel
import app.permission.updateWidgets

/** Redraws the placed home-screen widgets after one of their settings (e.g. a color) changed. */
fun MainViewModel.applyWidgetBehavior() {
    updateWidgets(getApplication())
}

package com.zalnotix.tvguide.widget

import android.content.Intent
import android.widget.RemoteViewsService
import app.widget2.WidgetRemoteViewsFactory

/** Serves the widget's list: upcoming reminders with date headers (WidgetRemoteViewsFactory). */
class WidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = WidgetRemoteViewsFactory(applicationContext)
}

package com.zalnotix.tvguide.widget

import android.appwidget.AppWidgetProvider

/**
 * The home-screen widget of upcoming reminders. AppUtils.updateWidgets / refreshWidgetData address
 * its instances by this class; the widget's views come with its RemoteViewsService.
 */
class WidgetProvider : AppWidgetProvider()

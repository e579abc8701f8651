package com.zalnotix.tvguide.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import app.permission.AppUtils
import app.permission.createMainIntent
import app.widget2.ColorDefaults
import obvirel.TVGuide.R

/**
 * The home-screen widget of upcoming reminders. AppUtils.updateWidgets / refreshWidgetData address
 * its instances by this class; its list (R.id.list_view) is filled by [WidgetService]'s
 * WidgetRemoteViewsFactory, and a tapped reminder opens its program in MainActivity ("programId").
 */
class WidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, views(context, appWidgetId))
        }
        // The factories read the reminders and the widget settings again.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view)
    }

    companion object {
        /** One widget instance: its title in the widget colours and its list served by [WidgetService]. */
        fun views(context: Context, appWidgetId: Int): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.widget)
            val service = Intent(context, WidgetService::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // Distinct data per instance, so each one gets its own factory.
            service.data = Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME))
            views.setRemoteAdapter(R.id.list_view, service)
            views.setEmptyView(R.id.list_view, R.id.widget_empty)
            val template = PendingIntent.getActivity(context, 0, createMainIntent(context, null),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            views.setPendingIntentTemplate(R.id.list_view, template)
            views.setOnClickPendingIntent(R.id.widget_name, PendingIntent.getActivity(context, 1,
                createMainIntent(context, null), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            val theme = AppUtils.getStringPref(context, "widget_theme", context.getString(R.string.widget_theme_default))
            if (theme == "own") {
                views.setTextColor(R.id.widget_name, AppUtils.getIntPref(context, "cw_tt", ColorDefaults.titleText))
                views.setInt(R.id.widget_name, "setBackgroundColor", AppUtils.getIntPref(context, "cw_tb", ColorDefaults.titleBackground))
            } else {
                // The launcher applies these views onto the title it shows, so own colours set
                // earlier stay unless the layout's own are set back.
                views.setTextColor(R.id.widget_name, context.getColor(R.color.widget_title_text))
                views.setInt(R.id.widget_name, "setBackgroundResource", 0)
            }
            return views
        }
    }
}

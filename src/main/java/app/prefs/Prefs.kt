package app.prefs

import android.content.Context
import app.permission.AppUtils
import app.permission.datastore

/* app.permission's settings readers in the function form ChannelSyncJob2 calls. */

fun getBooleanPref(context: Context, key: String, default: Boolean) = AppUtils.getBooleanPref(context, key, default)

fun getStringPref(context: Context, key: String, default: String) = AppUtils.getStringPref(context, key, default)

/** The settings DataStore. */
fun Context.getSharedData() = datastore

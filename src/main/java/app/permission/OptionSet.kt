package app.permission

import android.content.Context

/** True in the app's second mode (pref "app_mode" == "s"); see isOptionSet(context). */
val Context.isOptionSet: Boolean get() = isOptionSet(this)

package app.permission

import android.content.Context

/** [showToast] for callers that call it on the Context (ExportToDrive). */
internal suspend fun Context.showToast(resId: Int) = showToast(this, resId)

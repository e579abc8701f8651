/*
 * Adds a signed delta to a stored offset and keeps the result within 0 to MAX_OFFSET. For example,
 * stored 45 plus 10 gives 50, and stored 3 plus -5 gives 0.
 */
package app.permission

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.first
import kotlin.math.max
import kotlin.math.min

private const val MAX_OFFSET = 50
private val OFFSET_PREF = intPreferencesKey("sladlyrsvl")

internal suspend fun updateOffset(context: Context, offset: Int) {
    val preferences = context.datastore.data.first()
    val currentOffset = preferences[OFFSET_PREF] ?: 0
    
    // The sign of the delta picks which bound to apply. A zero delta takes the else branch and
    // writes back max(0, current).
    val updatedOffset = if (offset > 0) {
        min(MAX_OFFSET, currentOffset + offset)
    } else {
        max(0, currentOffset + offset)
    }
    
    context.datastore.edit {
        it[OFFSET_PREF] = updatedOffset
    }
}

/*
 * Lists the calendars that events can be written to, as id and display name, sorted by name.
 */
package work.enqueue

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import app.settings.CalendarEntry

/**
 * The device calendars that events can be added to (contributor access or more), by display name;
 * empty without the READ_CALENDAR permission.
 */
val Context.calendars: ArrayList<CalendarEntry>
    get() {
        val result = ArrayList<CalendarEntry>()
        // Without READ_CALENDAR, the provider query would throw a SecurityException, so the empty
        // list is returned first.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) return result
        // The access level filter keeps contributor, editor, owner and root calendars. A null
        // cursor leaves the list empty, and use closes the cursor.
        contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME),
            "${CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL} >= ?",
            arrayOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR.toString()),
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
        )?.use { cursor ->
            while (cursor.moveToNext()) result.add(CalendarEntry(cursor.getLong(0), cursor.getString(1) ?: ""))
        }
        return result
    }

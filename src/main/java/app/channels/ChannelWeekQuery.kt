/*
 * Packs one of two deferred operations into a single function object, chosen by which public
 * constructor built it: kind 0 runs caller-supplied SQL text against an SQLiteConnection and maps
 * the rows to ChannelTag, while kind 1 writes filter selections into MutablePreferences. invoke
 * casts its argument and the stored fields back to the types the chosen constructor accepted, so
 * passing the wrong target type throws ClassCastException.
 */
package app.channels

import app.filter.BaseFilterFragment
import app.model.ChannelTag
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

class ChannelWeekQuery private constructor(
    private val kind: Int,
    private val key: Any,
    private val values: Any,
    private val extras: Collection<*>,
    private val count: Int,
) : Function1<Any?, Any?> {
    /**
     * The arguments are swapped on the way in: the list lands in extras and the string in values,
     * which is what the kind 0 branch reads back.
     */
    constructor(key: String, values: List<*>, count: Int, extras: String) : this(0, key, extras, values, count)
    constructor(key: BaseFilterFragment, values: Set<String>, extras: Set<String>, count: Int) : this(1, key, values, extras, count)

    override fun invoke(target: Any?): Any? = when (kind) {
        0 -> {
            val key = key as String
            val extras = extras as Collection<*>
            val count = count
            val values = values as String
            val connection = target as SQLiteConnection
            val _stmt = connection.prepare(key)
            try {
                var _argIndex = 1
                for (item in extras) {
                    _stmt.bindText(_argIndex, item as String)
                    _argIndex++
                }
                // The string sits right after the list items only when count equals the list size;
                // for three items and count 3, the items take slots 1 to 3 and the string takes
                // slot 4.
                _stmt.bindText(count + 1, values)
                val _columnIndexOfBothId = getColumnIndexOrThrow(_stmt, "bothId")
                val _columnIndexOfWeek = getColumnIndexOrThrow(_stmt, "week")
                val _columnIndexOfVersion = getColumnIndexOrThrow(_stmt, "version")
                val _result = mutableListOf<ChannelTag>()
                while (_stmt.step()) {
                    val _item: ChannelTag= ChannelTag(
                        bothId = _stmt.getText(_columnIndexOfBothId),
                        week = _stmt.getText(_columnIndexOfWeek),
                        version = _stmt.getLong(_columnIndexOfVersion).toInt(),
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
        else -> {
            val key = key as BaseFilterFragment
            val values = values as Set<String>
            val extras = extras as Set<String>
            val count = count
            val filter = target as MutablePreferences
            filter[stringSetPreferencesKey(key.getCategoryKey())] = values
            filter[stringSetPreferencesKey(key.getDayKey())] = extras
            filter[intPreferencesKey(key.getTimeKey())] = count
            // An all-empty selection (no categories, no days, time 0) still overwrites the current
            // keys but leaves the Prev keys holding the last non-empty choice.
            if (values.isNotEmpty() || extras.isNotEmpty() || count != 0) {
                filter[stringSetPreferencesKey(key.getCategoryPrevKey())] = values
                filter[stringSetPreferencesKey(key.getDayPrevKey())] = extras
                filter[intPreferencesKey(key.getTimePrevKey())] = count
            }
            Unit
        }
    }
}

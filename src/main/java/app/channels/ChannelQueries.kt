/*
 * Turns an integer index into one fixed database read, one update, or one in-memory transform, so
 * a single function object can stand in for many different queries. Each SQL method prepares a
 * statement on the given SQLiteConnection, looks up its column indexes by name once, steps through
 * the rows to build model objects, and closes the statement in a finally block whether reading
 * succeeds or throws. The other branches work on data that has already been loaded: they wrap
 * channels in ChannelProgram, pair stored channels with server entries, or read a single field.
 * The only state is the index fixed at construction, so one instance can be invoked again and
 * again with fresh inputs.
 */
package app.channels

import app.model.ChannelDetailEntry
import app.model.ChannelEntity
import app.model.ChannelSetEntity
import app.model.ChannelTag
import app.model.FilterEntity
import app.model.ProgramWeekPair
import app.model.Provider
import app.model.ReminderCD
import app.model.TagCD
import app.program.Channel
import app.program.ChannelProgram
import androidx.sqlite.SQLiteConnection
import androidx.room.util.getColumnIndexOrThrow
import java.text.Collator
import java.util.UUID

/**
 * A function object whose behaviour is fixed by queryIndex; invoke dispatches on it, and both the
 * argument type it needs and the result type it returns depend on that index. Any index outside
 * 0–28 reaches the final branch, which expects a coroutine context element.
 */
class ChannelQueries(val queryIndex: Int) : (Any?) -> Any? {
    @Suppress("UNUSED_PARAMETER")
    constructor(channelStore: ChannelStore) : this(4)

    // SQL: select distinct week, channelBothId from Program
    private fun selectProgramsWeekAndBothIdFactory10_1(p1: SQLiteConnection): Any {
        // distinct applies to the pair, so a week and channel combination comes back once however
        // many Program rows share it; for example, three programs on channel X in week W give one
        // pair. The result is unordered.
        val sql = "select distinct week, channelBothId from Program"
        val stmt = p1.prepare(sql)
        val results = ArrayList<ProgramWeekPair>()
        try {
            while (stmt.step()) {
                // Values are read by position because the select lists exactly these two columns,
                // week first and channelBothId second; reordering the select without changing
                // these indexes would swap the fields.
                results.add(ProgramWeekPair(
                    week = stmt.getText(0),
                    channelBothId = stmt.getText(1)
                ))
            }
        } finally {
            // Closing in finally releases the prepared statement even when step or a getter
            // throws; the partly built list is then lost because the exception propagates to the
            // caller.
            stmt.close()
        }
        return results
    }

    // SQL: select * from ProgramVersion where bothId = ?, bound to "programversion"
    private fun selectProgramVersionsFactory4_2(p1: SQLiteConnection): Any {
        // The single placeholder is filled below with a fixed literal, so only rows whose bothId
        // equals that literal come back; the stored value is never taken from the caller.
        val sql = "select * from ProgramVersion where bothId = ?"
        val stmt = p1.prepare(sql)
        val results = ArrayList<ChannelTag>()
        try {
            // Bind indexes are 1-based, so 1 is the first placeholder. The bind sits inside try so
            // that a failure here still reaches close.
            stmt.bindText(1, "programversion")
            // With select *, columns have no fixed position, so each is resolved by name;
            // getColumnIndexOrThrow throws when a column is absent, which aborts the read before
            // any row is built.
            val bothIdIdx = getColumnIndexOrThrow(stmt, "bothId")
            val weekIdx = getColumnIndexOrThrow(stmt, "week")
            val versionIdx = getColumnIndexOrThrow(stmt, "version")

            while (stmt.step()) {
                results.add(ChannelTag(
                    bothId = stmt.getText(bothIdIdx),
                    week = stmt.getText(weekIdx),
                    version = stmt.getLong(versionIdx).toInt()
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ProgramVersion where bothId != "programversion"
    private fun selectChannelProgramsVersionsFactory8_3(p1: SQLiteConnection): Any {
        // This is the complement of index 1's query, with the same columns and mapping, covering
        // every row whose bothId differs from the literal. In SQLite a double-quoted token is
        // first taken as an identifier and is read as a string literal only when no column has
        // that name.
        val sql = "select * from ProgramVersion where bothId != \"programversion\""
        val stmt = p1.prepare(sql)
        val results = ArrayList<ChannelTag>()
        try {
            val bothIdIdx = getColumnIndexOrThrow(stmt, "bothId")
            val weekIdx = getColumnIndexOrThrow(stmt, "week")
            val versionIdx = getColumnIndexOrThrow(stmt, "version")

            while (stmt.step()) {
                results.add(ChannelTag(
                    bothId = stmt.getText(bothIdIdx),
                    week = stmt.getText(weekIdx),
                    version = stmt.getLong(versionIdx).toInt()
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select distinct channelBothId from Program
    private fun selectProgramsBothIdFactory12_4(p1: SQLiteConnection): Any {
        // distinct gives each channelBothId once, in no guaranteed order; an empty Program table
        // yields an empty list, not null.
        val sql = "select distinct channelBothId from Program"
        val stmt = p1.prepare(sql)
        val results = ArrayList<String>()
        try {
            while (stmt.step()) {
                results.add(stmt.getText(0))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    private fun selectChannelsWithNaturalOrderFactory15_5(channels: List<ChannelProgram>): Any {
        // Delegates entirely to CalendarSyncManager.sortChannelsNaturally and returns its result
        // unchanged; no connection is used, and whatever ordering rules apply are defined there.
        return CalendarSyncManager.sortChannelsNaturally(channels)
    }

    // SQL: select * from ChannelSetCD order by `order`
    private fun selectChannelSetsOrderedByOrderFactory1_6(p1: SQLiteConnection): Any {
        // order is an SQL keyword, so it must be backtick-quoted in the query. Rows with equal
        // order values come back in an order SQL does not fix.
        val sql = "select * from ChannelSetCD order by `order`"
        val stmt = p1.prepare(sql)
        val results = ArrayList<ChannelSetEntity>()
        try {
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            // The lookup matches the column name literally, so order is passed here without
            // backticks.
            val orderIdx = getColumnIndexOrThrow(stmt, "order")
            val uuidIdx = getColumnIndexOrThrow(stmt, "uuid")

            while (stmt.step()) {
                results.add(ChannelSetEntity(
                    name = stmt.getText(nameIdx),
                    order = stmt.getLong(orderIdx).toInt(),
                    uuid = stmt.getText(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select count(id) from ChannelServer where isNew = 1
    private fun getServersWithNewChannelsCountFactory64_7(p1: SQLiteConnection): Any? {
        // A count aggregate returns exactly one row even when nothing matches, so no flagged
        // servers gives 0 and three flagged servers give 3. count(id) skips rows whose id is NULL.
        val sql = "select count(id) from ChannelServer where isNew = 1"
        val stmt = p1.prepare(sql)
        return try {
            // Null comes back only when there is no row or the value is NULL; this is why the
            // method returns Any? and why callers must expect a nullable Int.
            if (stmt.step() && !stmt.isNull(0)) {
               stmt.getLong(0).toInt()
            } else null
        } finally {
            stmt.close()
        }
    }

    // SQL: select distinct id from ChannelCD
    private fun selectChannelNamesIdsFactory26_8(p1: SQLiteConnection): Any {
        // Returns the distinct ids of ChannelCD as strings, unordered; an empty table gives an
        // empty list.
        val sql = "select distinct id from ChannelCD"
        val stmt = p1.prepare(sql)
        val results = ArrayList<String>()
        try {
            while (stmt.step()) {
                results.add(stmt.getText(0))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ChannelCD order by `order`
    private fun selectChannelsOrderedByOrderFactory67_9(p1: SQLiteConnection): Any {
        // Full ChannelCD rows sorted by the backtick-quoted order column; number, order and
        // timeshift are narrowed from Long to Int the same way as elsewhere here.
        val sql = "select * from ChannelCD order by `order`"
        val stmt = p1.prepare(sql)
        val results = ArrayList<ChannelEntity>()
        try {
            val idIdx = getColumnIndexOrThrow(stmt, "id")
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val numberIdx = getColumnIndexOrThrow(stmt, "number")
            val orderIdx = getColumnIndexOrThrow(stmt, "order")
            val setUUIDIdx = getColumnIndexOrThrow(stmt, "setUUID")
            val timeshiftIdx = getColumnIndexOrThrow(stmt, "timeshift")
            val userNameIdx = getColumnIndexOrThrow(stmt, "userName")
            val uuidIdx = getColumnIndexOrThrow(stmt, "uuid")

            while (stmt.step()) {
                // userName is the only column checked with isNull before reading, so it alone can
                // be null in the entity; every other field is read directly.
                results.add(ChannelEntity(
                    id = stmt.getText(idIdx),
                    name = stmt.getText(nameIdx),
                    number = stmt.getLong(numberIdx).toInt(),
                    order = stmt.getLong(orderIdx).toInt(),
                    setUUID = stmt.getText(setUUIDIdx),
                    timeshift = stmt.getLong(timeshiftIdx).toInt(),
                    userName = if (stmt.isNull(userNameIdx)) null else stmt.getText(userNameIdx),
                    uuid = stmt.getText(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from TagCD order by name
    private fun selectAllTagsFactory31_10(p1: SQLiteConnection): Any {
        // Every tag, sorted by name as SQLite compares that column; index 11 runs the same query
        // and mapping.
        val sql = "select * from TagCD order by name"
        val stmt = p1.prepare(sql)
        val results = ArrayList<TagCD>()
        try {
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val typeIdx = getColumnIndexOrThrow(stmt, "type")
            val isActiveIdx = getColumnIndexOrThrow(stmt, "isActive")
            val categoryIdx = getColumnIndexOrThrow(stmt, "category")
            val channelsTypeIdx = getColumnIndexOrThrow(stmt, "channelsType")
            val channelIdsIdx = getColumnIndexOrThrow(stmt, "channelIds")
            val specifyIdx = getColumnIndexOrThrow(stmt, "specify")
            val uuidIdx = getColumnIndexOrThrow(stmt, "uuid")

            while (stmt.step()) {
                results.add(TagCD(
                    name = stmt.getText(nameIdx),
                    type = stmt.getLong(typeIdx).toInt(),
                    isActive = stmt.getLong(isActiveIdx).toInt() != 0,
                    category = if (stmt.isNull(categoryIdx)) null else stmt.getText(categoryIdx),
                    channelsType = stmt.getLong(channelsTypeIdx).toInt(),
                    channelIds = if (stmt.isNull(channelIdsIdx)) null else stmt.getText(channelIdsIdx),
                    specify = if (stmt.isNull(specifyIdx)) null else stmt.getText(specifyIdx),
                    uuid = stmt.getText(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ChannelSetCD order by `order`
    private fun selectAllChannelSetsFactory38_11(p1: SQLiteConnection): Any {
        // The same query and mapping as index 5's method, so indexes 5 and 10 return equal lists
        // for the same database state.
        val sql = "select * from ChannelSetCD order by `order`"
        val stmt = p1.prepare(sql)
        val results = ArrayList<ChannelSetEntity>()
        try {
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val orderIdx = getColumnIndexOrThrow(stmt, "order")
            val uuidIdx = getColumnIndexOrThrow(stmt, "uuid")

            while (stmt.step()) {
                results.add(ChannelSetEntity(
                    name = stmt.getText(nameIdx),
                    order = stmt.getLong(orderIdx).toInt(),
                    uuid = stmt.getText(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from TagCD order by name
    private fun selectAllTagsFactory49_12(p1: SQLiteConnection): Any {
        // The same query and mapping as index 9's method, so indexes 9 and 11 return equal lists.
        val sql = "select * from TagCD order by name"
        val stmt = p1.prepare(sql)
        val results = ArrayList<TagCD>()
        try {
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val typeIdx = getColumnIndexOrThrow(stmt, "type")
            val isActiveIdx = getColumnIndexOrThrow(stmt, "isActive")
            val categoryIdx = getColumnIndexOrThrow(stmt, "category")
            val channelsTypeIdx = getColumnIndexOrThrow(stmt, "channelsType")
            val channelIdsIdx = getColumnIndexOrThrow(stmt, "channelIds")
            val specifyIdx = getColumnIndexOrThrow(stmt, "specify")
            val uuidIdx = getColumnIndexOrThrow(stmt, "uuid")

            while (stmt.step()) {
                results.add(TagCD(
                    name = stmt.getText(nameIdx),
                    type = stmt.getLong(typeIdx).toInt(),
                    isActive = stmt.getLong(isActiveIdx).toInt() != 0,
                    category = if (stmt.isNull(categoryIdx)) null else stmt.getText(categoryIdx),
                    channelsType = stmt.getLong(channelsTypeIdx).toInt(),
                    channelIds = if (stmt.isNull(channelIdsIdx)) null else stmt.getText(channelIdsIdx),
                    specify = if (stmt.isNull(specifyIdx)) null else stmt.getText(specifyIdx),
                    uuid = stmt.getText(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from TagCD where type = 1 order by name
    private fun selectTagsByTypeFactory71_13(p1: SQLiteConnection): Any {
        // Only tags whose type equals 1, still sorted by name; the row mapping is the same as the
        // other tag readers, so type is always 1 in these results.
        val sql = "select * from TagCD where type = 1 order by name"
        val stmt = p1.prepare(sql)
        val results = ArrayList<TagCD>()
        try {
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val typeIdx = getColumnIndexOrThrow(stmt, "type")
            val isActiveIdx = getColumnIndexOrThrow(stmt, "isActive")
            val categoryIdx = getColumnIndexOrThrow(stmt, "category")
            val channelsTypeIdx = getColumnIndexOrThrow(stmt, "channelsType")
            val channelIdsIdx = getColumnIndexOrThrow(stmt, "channelIds")
            val specifyIdx = getColumnIndexOrThrow(stmt, "specify")
            val uuidIdx = getColumnIndexOrThrow(stmt, "uuid")

            while (stmt.step()) {
                results.add(TagCD(
                    name = stmt.getText(nameIdx),
                    type = stmt.getLong(typeIdx).toInt(),
                    isActive = stmt.getLong(isActiveIdx).toInt() != 0,
                    category = if (stmt.isNull(categoryIdx)) null else stmt.getText(categoryIdx),
                    channelsType = stmt.getLong(channelsTypeIdx).toInt(),
                    channelIds = if (stmt.isNull(channelIdsIdx)) null else stmt.getText(channelIdsIdx),
                    specify = if (stmt.isNull(specifyIdx)) null else stmt.getText(specifyIdx),
                    uuid = stmt.getText(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ReminderCD where isWrong = 0 order by start
    private fun selectRemindersFactory72_15(p1: SQLiteConnection): Any {
        // The filter drops rows flagged isWrong, so every returned reminder has isWrong false even
        // though the column is still read; the results run in ascending start order.
        val sql = "select * from ReminderCD where isWrong = 0 order by start"
        val stmt = p1.prepare(sql)
        val results = ArrayList<ReminderCD>()
        try {
            // All 32 columns are resolved before stepping, so a schema lacking any one of them
            // throws before the first reminder is built.
            val programIdIdx = getColumnIndexOrThrow(stmt, "programId")
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val startIdx = getColumnIndexOrThrow(stmt, "start")
            val stopIdx = getColumnIndexOrThrow(stmt, "stop")
            val channelIdIdx = getColumnIndexOrThrow(stmt, "channelId")
            val timeshiftIdx = getColumnIndexOrThrow(stmt, "timeshift")
            val channelBothIdIdx = getColumnIndexOrThrow(stmt, "channelBothId")
            val channelUUIDIdx = getColumnIndexOrThrow(stmt, "channelUUID")
            val channelNumberIdx = getColumnIndexOrThrow(stmt, "channelNumber")
            val channelNameIdx = getColumnIndexOrThrow(stmt, "channelName")
            val uuidIdx = getColumnIndexOrThrow(stmt, "uuid")
            val isActiveIdx = getColumnIndexOrThrow(stmt, "isActive")
            val isWrongIdx = getColumnIndexOrThrow(stmt, "isWrong")
            val weekIdx = getColumnIndexOrThrow(stmt, "week")
            val versionIdx = getColumnIndexOrThrow(stmt, "version")
            val actorsIdx = getColumnIndexOrThrow(stmt, "actors")
            val ageIdx = getColumnIndexOrThrow(stmt, "age")
            val categoryIdx = getColumnIndexOrThrow(stmt, "category")
            val countryIdx = getColumnIndexOrThrow(stmt, "country")
            val descIdx = getColumnIndexOrThrow(stmt, "desc")
            val directorsIdx = getColumnIndexOrThrow(stmt, "directors")
            val genresIdx = getColumnIndexOrThrow(stmt, "genres")
            val imagesIdx = getColumnIndexOrThrow(stmt, "images")
            val imdbRatingIdx = getColumnIndexOrThrow(stmt, "imdbRating")
            val imdbURLIdx = getColumnIndexOrThrow(stmt, "imdbURL")
            val isLiveIdx = getColumnIndexOrThrow(stmt, "isLive")
            val isPremierIdx = getColumnIndexOrThrow(stmt, "isPremier")
            val kpRatingIdx = getColumnIndexOrThrow(stmt, "kpRating")
            val kpURLIdx = getColumnIndexOrThrow(stmt, "kpURL")
            val subTitleIdx = getColumnIndexOrThrow(stmt, "subTitle")
            val yearIdx = getColumnIndexOrThrow(stmt, "year")
            val presentersIdx = getColumnIndexOrThrow(stmt, "presenters")

            while (stmt.step()) {
                results.add(ReminderCD(
                    programId = stmt.getText(programIdIdx),
                    name = stmt.getText(nameIdx),
                    start = stmt.getLong(startIdx),
                    stop = stmt.getLong(stopIdx),
                    channelId = stmt.getText(channelIdIdx),
                    timeshift = stmt.getLong(timeshiftIdx).toInt(),
                    channelBothId = stmt.getText(channelBothIdIdx),
                    channelUUID = stmt.getText(channelUUIDIdx),
                    channelNumber = stmt.getLong(channelNumberIdx).toInt(),
                    channelName = stmt.getText(channelNameIdx),
                    uuid = stmt.getText(uuidIdx),
                    isActive = stmt.getLong(isActiveIdx).toInt() != 0,
                    isWrong = stmt.getLong(isWrongIdx).toInt() != 0,
                    week = if (stmt.isNull(weekIdx)) null else stmt.getText(weekIdx),
                    version = if (stmt.isNull(versionIdx)) null else stmt.getText(versionIdx),
                    actors = if (stmt.isNull(actorsIdx)) null else stmt.getText(actorsIdx),
                    age = if (stmt.isNull(ageIdx)) null else stmt.getText(ageIdx),
                    category = if (stmt.isNull(categoryIdx)) null else stmt.getText(categoryIdx),
                    country = if (stmt.isNull(countryIdx)) null else stmt.getText(countryIdx),
                    desc = if (stmt.isNull(descIdx)) null else stmt.getText(descIdx),
                    directors = if (stmt.isNull(directorsIdx)) null else stmt.getText(directorsIdx),
                    genres = if (stmt.isNull(genresIdx)) null else stmt.getText(genresIdx),
                    images = if (stmt.isNull(imagesIdx)) null else stmt.getText(imagesIdx),
                    imdbRating = if (stmt.isNull(imdbRatingIdx)) null else stmt.getText(imdbRatingIdx),
                    imdbURL = if (stmt.isNull(imdbURLIdx)) null else stmt.getText(imdbURLIdx),
                    isLive = stmt.getLong(isLiveIdx).toInt() != 0,
                    isPremier = stmt.getLong(isPremierIdx).toInt() != 0,
                    kpRating = if (stmt.isNull(kpRatingIdx)) null else stmt.getText(kpRatingIdx),
                    kpURL = if (stmt.isNull(kpURLIdx)) null else stmt.getText(kpURLIdx),
                    subTitle = if (stmt.isNull(subTitleIdx)) null else stmt.getText(subTitleIdx),
                    year = if (stmt.isNull(yearIdx)) null else stmt.getText(yearIdx),
                    presenters = if (stmt.isNull(presentersIdx)) null else stmt.getText(presentersIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ChannelServer where isNew = 1
    private fun selectNewChannelsFactory32_16(p1: SQLiteConnection): Any {
        // The same columns and mapping as the all-servers reader, restricted to isNew = 1. After
        // index 20's update clears the flag, this returns an empty list until rows are flagged
        // again.
        val sql = "select * from ChannelServer where isNew = 1"
        val stmt = p1.prepare(sql)
        val results = ArrayList<ChannelDetailEntry>()
        try {
            val idIdx = getColumnIndexOrThrow(stmt, "id")
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val versionIdx = getColumnIndexOrThrow(stmt, "version")
            val isNewIdx = getColumnIndexOrThrow(stmt, "isNew")
            val altNamesIdx = getColumnIndexOrThrow(stmt, "altNames")
            val origIdIdx = getColumnIndexOrThrow(stmt, "origId")
            val priorityIdx = getColumnIndexOrThrow(stmt, "priority")
            val providersIdx = getColumnIndexOrThrow(stmt, "providers")
            val timezonesIdx = getColumnIndexOrThrow(stmt, "timezones")

            while (stmt.step()) {
                results.add(ChannelDetailEntry(
                    id = stmt.getText(idIdx),
                    name = stmt.getText(nameIdx),
                    version = stmt.getText(versionIdx),
                    isNew = stmt.getLong(isNewIdx).toInt() != 0,
                    altNames = if (stmt.isNull(altNamesIdx)) null else stmt.getText(altNamesIdx),
                    origId = if (stmt.isNull(origIdIdx)) null else stmt.getText(origIdIdx),
                    priority = if (stmt.isNull(priorityIdx)) null else stmt.getLong(priorityIdx).toInt(),
                    providers = if (stmt.isNull(providersIdx)) null else stmt.getText(providersIdx),
                    timezones = if (stmt.isNull(timezonesIdx)) null else stmt.getText(timezonesIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select id from ChannelServer
    private fun selectChannelServerIds(p1: SQLiteConnection): Any {
        // Only the id column is selected, so position 0 is the id; the rows have no ordering.
        val sql = "select id from ChannelServer"
        val stmt = p1.prepare(sql)
        val results = ArrayList<String>()
        try {
            while (stmt.step()) {
                results.add(stmt.getText(0))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ChannelServer
    private fun selectAllChannelsFactory42_17(p1: SQLiteConnection): Any {
        // Every ChannelServer row with no ORDER BY; both index 16 and index 17 dispatch here.
        val sql = "select * from ChannelServer"
        val stmt = p1.prepare(sql)
        val results = ArrayList<ChannelDetailEntry>()
        try {
            val idIdx = getColumnIndexOrThrow(stmt, "id")
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val versionIdx = getColumnIndexOrThrow(stmt, "version")
            val isNewIdx = getColumnIndexOrThrow(stmt, "isNew")
            val altNamesIdx = getColumnIndexOrThrow(stmt, "altNames")
            val origIdIdx = getColumnIndexOrThrow(stmt, "origId")
            val priorityIdx = getColumnIndexOrThrow(stmt, "priority")
            val providersIdx = getColumnIndexOrThrow(stmt, "providers")
            val timezonesIdx = getColumnIndexOrThrow(stmt, "timezones")

            while (stmt.step()) {
                results.add(ChannelDetailEntry(
                    id = stmt.getText(idIdx),
                    name = stmt.getText(nameIdx),
                    version = stmt.getText(versionIdx),
                    isNew = stmt.getLong(isNewIdx).toInt() != 0,
                    altNames = if (stmt.isNull(altNamesIdx)) null else stmt.getText(altNamesIdx),
                    origId = if (stmt.isNull(origIdIdx)) null else stmt.getText(origIdIdx),
                    priority = if (stmt.isNull(priorityIdx)) null else stmt.getLong(priorityIdx).toInt(),
                    providers = if (stmt.isNull(providersIdx)) null else stmt.getText(providersIdx),
                    timezones = if (stmt.isNull(timezonesIdx)) null else stmt.getText(timezonesIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from FilterCD
    private fun selectFilterSchedulesFactory14_18(p1: SQLiteConnection): Any {
        // Unordered; index 22's method reads the same rows sorted by id.
        val sql = "select * from FilterCD"
        val stmt = p1.prepare(sql)
        val results = ArrayList<FilterEntity>()
        try {
            val idIdx = getColumnIndexOrThrow(stmt, "id")
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val mondayStartIdx = getColumnIndexOrThrow(stmt, "mondayStart")
            val mondayStopIdx = getColumnIndexOrThrow(stmt, "mondayStop")
            val tuesdayStartIdx = getColumnIndexOrThrow(stmt, "tuesdayStart")
            val tuesdayStopIdx = getColumnIndexOrThrow(stmt, "tuesdayStop")
            val wednesdayStartIdx = getColumnIndexOrThrow(stmt, "wednesdayStart")
            val wednesdayStopIdx = getColumnIndexOrThrow(stmt, "wednesdayStop")
            val thursdayStartIdx = getColumnIndexOrThrow(stmt, "thursdayStart")
            val thursdayStopIdx = getColumnIndexOrThrow(stmt, "thursdayStop")
            val fridayStartIdx = getColumnIndexOrThrow(stmt, "fridayStart")
            val fridayStopIdx = getColumnIndexOrThrow(stmt, "fridayStop")
            val saturdayStartIdx = getColumnIndexOrThrow(stmt, "saturdayStart")
            val saturdayStopIdx = getColumnIndexOrThrow(stmt, "saturdayStop")
            val sundayStartIdx = getColumnIndexOrThrow(stmt, "sundayStart")
            val sundayStopIdx = getColumnIndexOrThrow(stmt, "sundayStop")

            while (stmt.step()) {
                results.add(FilterEntity(
                    id = stmt.getLong(idIdx).toInt(),
                    name = stmt.getText(nameIdx),
                    mondayStart = stmt.getLong(mondayStartIdx).toInt(),
                    mondayStop = stmt.getLong(mondayStopIdx).toInt(),
                    tuesdayStart = stmt.getLong(tuesdayStartIdx).toInt(),
                    tuesdayStop = stmt.getLong(tuesdayStopIdx).toInt(),
                    wednesdayStart = stmt.getLong(wednesdayStartIdx).toInt(),
                    wednesdayStop = stmt.getLong(wednesdayStopIdx).toInt(),
                    thursdayStart = stmt.getLong(thursdayStartIdx).toInt(),
                    thursdayStop = stmt.getLong(thursdayStopIdx).toInt(),
                    fridayStart = stmt.getLong(fridayStartIdx).toInt(),
                    fridayStop = stmt.getLong(fridayStopIdx).toInt(),
                    saturdayStart = stmt.getLong(saturdayStartIdx).toInt(),
                    saturdayStop = stmt.getLong(saturdayStopIdx).toInt(),
                    sundayStart = stmt.getLong(sundayStartIdx).toInt(),
                    sundayStop = stmt.getLong(sundayStopIdx).toInt()
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from Provider order by `order`
    private fun selectProvidersFactory41_19(p1: SQLiteConnection): Any {
        // Providers come back sorted by the backtick-quoted order column.
        val sql = "select * from Provider order by `order`"
        val stmt = p1.prepare(sql)
        val results = ArrayList<Provider>()
        try {
            val idIdx = getColumnIndexOrThrow(stmt, "id")
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val orderIdx = getColumnIndexOrThrow(stmt, "order")
            val versionIdx = getColumnIndexOrThrow(stmt, "version")

            while (stmt.step()) {
                val id = stmt.getText(idIdx)
                val name = stmt.getText(nameIdx)
                val order = stmt.getLong(orderIdx).toInt()
                val version = stmt.getText(versionIdx)
                // Provider is built positionally, with order first, then id, name and version;
                // these arguments must match the constructor's parameter order, or values land in
                // the wrong fields without any error.
                results.add(Provider(order, id, name, version))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ChannelServer where id in (select id from channelcd) order by name
    private fun selectChannelServersByChannelIdsFactory23_20(p1: SQLiteConnection): Any {
        // The subquery keeps only servers whose id also appears in channelcd. SQLite table names
        // are case-insensitive, so this names the same table as ChannelCD. IN tests membership, so
        // duplicate ids there do not duplicate servers. Results are sorted by name.
        val sql = "select * from ChannelServer where id in (select id from channelcd) order by name"
        val stmt = p1.prepare(sql)
        val results = ArrayList<ChannelDetailEntry>()
        try {
            val idIdx = getColumnIndexOrThrow(stmt, "id")
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val versionIdx = getColumnIndexOrThrow(stmt, "version")
            val isNewIdx = getColumnIndexOrThrow(stmt, "isNew")
            val altNamesIdx = getColumnIndexOrThrow(stmt, "altNames")
            val origIdIdx = getColumnIndexOrThrow(stmt, "origId")
            val priorityIdx = getColumnIndexOrThrow(stmt, "priority")
            val providersIdx = getColumnIndexOrThrow(stmt, "providers")
            val timezonesIdx = getColumnIndexOrThrow(stmt, "timezones")

            while (stmt.step()) {
                results.add(ChannelDetailEntry(
                    id = stmt.getText(idIdx),
                    name = stmt.getText(nameIdx),
                    version = stmt.getText(versionIdx),
                    isNew = stmt.getLong(isNewIdx).toInt() != 0,
                    altNames = if (stmt.isNull(altNamesIdx)) null else stmt.getText(altNamesIdx),
                    origId = if (stmt.isNull(origIdIdx)) null else stmt.getText(origIdIdx),
                    priority = if (stmt.isNull(priorityIdx)) null else stmt.getLong(priorityIdx).toInt(),
                    providers = if (stmt.isNull(providersIdx)) null else stmt.getText(providersIdx),
                    timezones = if (stmt.isNull(timezonesIdx)) null else stmt.getText(timezonesIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: update ChannelServer set isNew = 0 where isNew = 1
    private fun updateChannelServersResetNew(p1: SQLiteConnection): Any {
        // Clears the flag on every flagged server in one statement, after which index 6 counts 0
        // and index 13 returns an empty list.
        val sql = "update ChannelServer set isNew = 0 where isNew = 1"
        val stmt = p1.prepare(sql)
        try {
            // One step runs the update to completion, since an update produces no rows; its return
            // value is not needed.
            stmt.step()
        } finally {
            stmt.close()
        }
        // Unit is returned so the result still fits the non-null Any return type.
        return Unit
    }

    // SQL: select * from TagCD where isActive = 1 order by name
    private fun selectActiveTagsFactory40_21(p1: SQLiteConnection): Any {
        // The filter matches isActive stored as exactly 1; a stored 2 would map to true in the
        // entity but is excluded here.
        val sql = "select * from TagCD where isActive = 1 order by name"
        val stmt = p1.prepare(sql)
        val results = ArrayList<TagCD>()
        try {
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val typeIdx = getColumnIndexOrThrow(stmt, "type")
            val isActiveIdx = getColumnIndexOrThrow(stmt, "isActive")
            val categoryIdx = getColumnIndexOrThrow(stmt, "category")
            val channelsTypeIdx = getColumnIndexOrThrow(stmt, "channelsType")
            val channelIdsIdx = getColumnIndexOrThrow(stmt, "channelIds")
            val specifyIdx = getColumnIndexOrThrow(stmt, "specify")
            val uuidIdx = getColumnIndexOrThrow(stmt, "uuid")

            while (stmt.step()) {
                results.add(TagCD(
                    name = stmt.getText(nameIdx),
                    type = stmt.getLong(typeIdx).toInt(),
                    isActive = stmt.getLong(isActiveIdx).toInt() != 0,
                    category = if (stmt.isNull(categoryIdx)) null else stmt.getText(categoryIdx),
                    channelsType = stmt.getLong(channelsTypeIdx).toInt(),
                    channelIds = if (stmt.isNull(channelIdsIdx)) null else stmt.getText(channelIdsIdx),
                    specify = if (stmt.isNull(specifyIdx)) null else stmt.getText(specifyIdx),
                    uuid = stmt.getText(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from FilterCD order by id
    private fun selectFilterSchedulesOrderedByIdFactory75_22(p1: SQLiteConnection): Any {
        // The same mapping as index 15's method, with rows sorted by id, so the output order is
        // stable from call to call.
        val sql = "select * from FilterCD order by id"
        val stmt = p1.prepare(sql)
        val results = ArrayList<FilterEntity>()
        try {
            val idIdx = getColumnIndexOrThrow(stmt, "id")
            val nameIdx = getColumnIndexOrThrow(stmt, "name")
            val mondayStartIdx = getColumnIndexOrThrow(stmt, "mondayStart")
            val mondayStopIdx = getColumnIndexOrThrow(stmt, "mondayStop")
            val tuesdayStartIdx = getColumnIndexOrThrow(stmt, "tuesdayStart")
            val tuesdayStopIdx = getColumnIndexOrThrow(stmt, "tuesdayStop")
            val wednesdayStartIdx = getColumnIndexOrThrow(stmt, "wednesdayStart")
            val wednesdayStopIdx = getColumnIndexOrThrow(stmt, "wednesdayStop")
            val thursdayStartIdx = getColumnIndexOrThrow(stmt, "thursdayStart")
            val thursdayStopIdx = getColumnIndexOrThrow(stmt, "thursdayStop")
            val fridayStartIdx = getColumnIndexOrThrow(stmt, "fridayStart")
            val fridayStopIdx = getColumnIndexOrThrow(stmt, "fridayStop")
            val saturdayStartIdx = getColumnIndexOrThrow(stmt, "saturdayStart")
            val saturdayStopIdx = getColumnIndexOrThrow(stmt, "saturdayStop")
            val sundayStartIdx = getColumnIndexOrThrow(stmt, "sundayStart")
            val sundayStopIdx = getColumnIndexOrThrow(stmt, "sundayStop")

            while (stmt.step()) {
                results.add(FilterEntity(
                    id = stmt.getLong(idIdx).toInt(),
                    name = stmt.getText(nameIdx),
                    mondayStart = stmt.getLong(mondayStartIdx).toInt(),
                    mondayStop = stmt.getLong(mondayStopIdx).toInt(),
                    tuesdayStart = stmt.getLong(tuesdayStartIdx).toInt(),
                    tuesdayStop = stmt.getLong(tuesdayStopIdx).toInt(),
                    wednesdayStart = stmt.getLong(wednesdayStartIdx).toInt(),
                    wednesdayStop = stmt.getLong(wednesdayStopIdx).toInt(),
                    thursdayStart = stmt.getLong(thursdayStartIdx).toInt(),
                    thursdayStop = stmt.getLong(thursdayStopIdx).toInt(),
                    fridayStart = stmt.getLong(fridayStartIdx).toInt(),
                    fridayStop = stmt.getLong(fridayStopIdx).toInt(),
                    saturdayStart = stmt.getLong(saturdayStartIdx).toInt(),
                    saturdayStop = stmt.getLong(saturdayStopIdx).toInt(),
                    sundayStart = stmt.getLong(sundayStartIdx).toInt(),
                    sundayStop = stmt.getLong(sundayStopIdx).toInt()
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // Wraps each channel in a ChannelProgram
    private fun selectAllEpgsListFactory27_27(channels: List<ChannelEntity>): List<ChannelProgram> {
        // One ChannelProgram per ChannelEntity, in the same order; empty input gives an empty
        // list, and no database is touched.
        return channels.map { ChannelProgram(it) }
    }

    // Input: (channels, servers). Servers are sorted with a collator-based comparator; channels that have a
    // server with the same id are kept and that server is removed. Returns (kept channels, remaining servers).
    @Suppress("UNCHECKED_CAST")
    private fun selectProgramsAndChannelsDataFactory22_28(p1: Pair<*, *>): Pair<List<ChannelProgram>, List<Channel>> {
        // The servers are copied into a new ArrayList so that sorting and removing do not change
        // the caller's collection. The unchecked casts do not check element types, so a wrong
        // element only throws later, when it is used.
        val servers = ArrayList(p1.second as Collection<ChannelDetailEntry>)
        // The collator uses the default locale and is handed, with a single-digit regex, to
        // CollatorComparator wrapped in ComparatorAdapter; the sort order that results is defined
        // by those classes.
        val collator = Collator.getInstance()
        val digitRegex = Regex("\\d")
        servers.sortWith(ComparatorAdapter(1, CollatorComparator(digitRegex, collator, 1)))
        val matchedChannels = ArrayList<ChannelEntity>()
        for (channel in p1.first as Iterable<ChannelEntity>) {
            // Each channel does a linear search through the remaining servers, so the cost grows
            // with channels times servers; the first server in sorted order with an equal id wins.
            val server = servers.firstOrNull { it.id == channel.id }
            if (server != null) {
                matchedChannels.add(channel)
                // Removing the matched server means each server pairs with at most one channel;
                // for example, channels [A, A] with one server A keep only the first A and drop
                // the second.
                servers.remove(server)
            }
        }
        // For example, channels [A, B, C] and sorted servers [A, D, B] give kept channels [A, B]
        // as ChannelProgram, with C dropped for lack of a server, and the remaining servers [D]
        // wrapped as Channel with null. Kept channels keep input order, and the remaining servers
        // keep sorted order.
        return Pair(matchedChannels.map { ChannelProgram(it) }, servers.map { Channel(it, null) })
    }

    /**
     * The casts to List and Pair check only the outer type at runtime; element types are erased,
     * which is why the warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?): Any? {
        // The expected input type depends on the index: most branches take SQLiteConnection, while 4, 24, 25,
        // 26, 27 and 28 take lists, a pair or a ChannelDetailEntry. A mismatched input throws
        // ClassCastException at the cast, before any query runs.
        return when (queryIndex) {
            // Each branch casts the argument to the type its method needs, so a null or wrongly
            // typed argument throws before that method runs.
            0 -> selectProgramsWeekAndBothIdFactory10_1(p1 as SQLiteConnection)
            1 -> selectProgramVersionsFactory4_2(p1 as SQLiteConnection)
            2 -> selectChannelProgramsVersionsFactory8_3(p1 as SQLiteConnection)
            3 -> selectProgramsBothIdFactory12_4(p1 as SQLiteConnection)
            // This branch and indexes 24 and 25 transform lists already loaded in memory and need
            // no connection.
            4 -> selectChannelsWithNaturalOrderFactory15_5(p1 as List<ChannelProgram>)
            5 -> selectChannelSetsOrderedByOrderFactory1_6(p1 as SQLiteConnection)
            6 -> getServersWithNewChannelsCountFactory64_7(p1 as SQLiteConnection)
            7 -> selectChannelNamesIdsFactory26_8(p1 as SQLiteConnection)
            8 -> selectChannelsOrderedByOrderFactory67_9(p1 as SQLiteConnection)
            9 -> selectAllTagsFactory31_10(p1 as SQLiteConnection)
            10 -> selectAllChannelSetsFactory38_11(p1 as SQLiteConnection)
            11 -> selectAllTagsFactory49_12(p1 as SQLiteConnection)
            12 -> selectRemindersFactory72_15(p1 as SQLiteConnection)
            13 -> selectNewChannelsFactory32_16(p1 as SQLiteConnection)
            14 -> selectChannelServerIds(p1 as SQLiteConnection)
            15 -> selectFilterSchedulesFactory14_18(p1 as SQLiteConnection)
            16 -> selectAllChannelsFactory42_17(p1 as SQLiteConnection)
            // Indexes 16 and 17 dispatch to the same method and so return equal lists for the same
            // database state.
            17 -> selectAllChannelsFactory42_17(p1 as SQLiteConnection)
            18 -> selectProvidersFactory41_19(p1 as SQLiteConnection)
            19 -> selectChannelServersByChannelIdsFactory23_20(p1 as SQLiteConnection)
            20 -> updateChannelServersResetNew(p1 as SQLiteConnection)
            21 -> selectActiveTagsFactory40_21(p1 as SQLiteConnection)
            22 -> selectFilterSchedulesOrderedByIdFactory75_22(p1 as SQLiteConnection)
            23 -> selectTagsByTypeFactory71_13(p1 as SQLiteConnection)
            24 -> selectAllEpgsListFactory27_27(p1 as List<ChannelEntity>)
            25 -> selectProgramsAndChannelsDataFactory22_28(p1 as Pair<*, *>)
            26 -> {
                // The cast only checks that the argument is a List; its contents are ignored, and
                // each call returns a fresh random UUID string that differs from call to call.
                p1 as List<*>
                UUID.randomUUID().toString()
            }
            // Returns the entry's nullable priority, so null means the server row had no priority.
            27 -> (p1 as ChannelDetailEntry).priority
            // Returns the entry's nullable timezones text unchanged. The branch after this one
            // casts the argument to a coroutine context element, and as? turns any element that is
            // not a CoroutineDispatcher into null.
            28 -> (p1 as ChannelDetailEntry).timezones
            else -> (p1 as kotlin.coroutines.CoroutineContext.Element) as? kotlinx.coroutines.CoroutineDispatcher
        }
    }
}

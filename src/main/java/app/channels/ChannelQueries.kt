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
import b2.a_2
import com.google.android.gms.internal.auth.f_2
import java.text.Collator
import java.util.UUID

/**
 * Each instance runs one operation, chosen by queryIndex when it is built. The result type depends
 * on that index, so callers must know which index they built with. Indices 0 to 28 are mapped in
 * invoke; any other index takes the fallback branch.
 */
class ChannelQueries(val queryIndex: Int) : (Any?) -> Any? {
    @Suppress("UNUSED_PARAMETER")
    constructor(channelStore: ChannelStore) : this(4)

    // SQL: select distinct week, channelBothId from Program
    private fun selectProgramsWeekAndBothIdFactory10_1(p1: a_2): Any {
        // Columns are read by position, so the select list must stay in the order week,
        // channelBothId. With distinct, each pair appears once however many programs share it.
        val sql = "select distinct week, channelBothId from Program"
        val stmt = p1.W(sql)
        val results = ArrayList<ProgramWeekPair>()
        try {
            while (stmt.step()) {
                results.add(ProgramWeekPair(
                    week = stmt.J(0),
                    channelBothId = stmt.J(1)
                ))
            }
        } finally {
            // Closing in finally releases the statement even when reading a row throws. The same
            // pattern is used in every query below.
            stmt.close()
        }
        return results
    }

    // SQL: select * from ProgramVersion where bothId = ?, bound to "programversion"
    private fun selectProgramVersionsFactory4_2(p1: a_2): Any {
        val sql = "select * from ProgramVersion where bothId = ?"
        val stmt = p1.W(sql)
        val results = ArrayList<ChannelTag>()
        try {
            // The single placeholder gets the literal "programversion". Queries 1 and 2 split
            // ProgramVersion on this one bothId value: this returns the rows with it and query 2
            // returns the rest. Change both together.
            stmt.x(1, "programversion")
            // Each column index is computed once, before the loop, and then reused for every row.
            val bothIdIdx = f_2.s(stmt, "bothId")
            val weekIdx = f_2.s(stmt, "week")
            val versionIdx = f_2.s(stmt, "version")

            while (stmt.step()) {
                results.add(ChannelTag(
                    bothId = stmt.J(bothIdIdx),
                    week = stmt.J(weekIdx),
                    version = stmt.getLong(versionIdx).toInt()
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ProgramVersion where bothId != "programversion"
    private fun selectChannelProgramsVersionsFactory8_3(p1: a_2): Any {
        // This is the complement of query 1. The bothId value must match the one bound there.
        val sql = "select * from ProgramVersion where bothId != \"programversion\""
        val stmt = p1.W(sql)
        val results = ArrayList<ChannelTag>()
        try {
            val bothIdIdx = f_2.s(stmt, "bothId")
            val weekIdx = f_2.s(stmt, "week")
            val versionIdx = f_2.s(stmt, "version")

            while (stmt.step()) {
                results.add(ChannelTag(
                    bothId = stmt.J(bothIdIdx),
                    week = stmt.J(weekIdx),
                    version = stmt.getLong(versionIdx).toInt()
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select distinct channelBothId from Program
    private fun selectProgramsBothIdFactory12_4(p1: a_2): Any {
        // Only column 0 is read, so the select list must keep channelBothId first.
        val sql = "select distinct channelBothId from Program"
        val stmt = p1.W(sql)
        val results = ArrayList<String>()
        try {
            while (stmt.step()) {
                results.add(stmt.J(0))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    private fun selectChannelsWithNaturalOrderFactory15_5(channels: List<ChannelStore.ChannelInfo>): Any {
        return ChannelStore.sortChannelsNaturally(channels)
    }

    // SQL: select * from ChannelSetCD order by `order`
    private fun selectChannelSetsOrderedByOrderFactory1_6(p1: a_2): Any {
        // The backticks are needed because order is an SQL keyword. This query is identical to
        // query 10, so keep the two in sync.
        val sql = "select * from ChannelSetCD order by `order`"
        val stmt = p1.W(sql)
        val results = ArrayList<ChannelSetEntity>()
        try {
            val nameIdx = f_2.s(stmt, "name")
            val orderIdx = f_2.s(stmt, "order")
            val uuidIdx = f_2.s(stmt, "uuid")

            while (stmt.step()) {
                results.add(ChannelSetEntity(
                    name = stmt.J(nameIdx),
                    order = stmt.getLong(orderIdx).toInt(),
                    uuid = stmt.J(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select count(id) from ChannelServer where isNew = 1
    private fun getServersWithNewChannelsCountFactory64_7(p1: a_2): Any? {
        val sql = "select count(id) from ChannelServer where isNew = 1"
        val stmt = p1.W(sql)
        return try {
            // count always yields exactly one row. Null is returned only if that row is missing or
            // its value is null, so zero matches gives 0, not null.
            if (stmt.step() && !stmt.isNull(0)) {
               // A count above Int.MAX_VALUE would wrap when passed through toInt.
               stmt.getLong(0).toInt()
            } else null
        } finally {
            stmt.close()
        }
    }

    // SQL: select distinct id from ChannelCD
    private fun selectChannelNamesIdsFactory26_8(p1: a_2): Any {
        // Only column 0 is read. distinct collapses repeated ids, so the list can be shorter than
        // the table.
        val sql = "select distinct id from ChannelCD"
        val stmt = p1.W(sql)
        val results = ArrayList<String>()
        try {
            while (stmt.step()) {
                results.add(stmt.J(0))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ChannelCD order by `order`
    private fun selectChannelsOrderedByOrderFactory67_9(p1: a_2): Any {
        val sql = "select * from ChannelCD order by `order`"
        val stmt = p1.W(sql)
        val results = ArrayList<ChannelEntity>()
        try {
            val idIdx = f_2.s(stmt, "id")
            val nameIdx = f_2.s(stmt, "name")
            val numberIdx = f_2.s(stmt, "number")
            val orderIdx = f_2.s(stmt, "order")
            val setUUIDIdx = f_2.s(stmt, "setUUID")
            val timeshiftIdx = f_2.s(stmt, "timeshift")
            val userNameIdx = f_2.s(stmt, "userName")
            val uuidIdx = f_2.s(stmt, "uuid")

            while (stmt.step()) {
                results.add(ChannelEntity(
                    id = stmt.J(idIdx),
                    name = stmt.J(nameIdx),
                    number = stmt.getLong(numberIdx).toInt(),
                    order = stmt.getLong(orderIdx).toInt(),
                    setUUID = stmt.J(setUUIDIdx),
                    timeshift = stmt.getLong(timeshiftIdx).toInt(),
                    userName = if (stmt.isNull(userNameIdx)) null else stmt.J(userNameIdx),
                    uuid = stmt.J(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from TagCD order by name
    private fun selectAllTagsFactory31_10(p1: a_2): Any {
        // This query is identical to query 11 (selectAllTagsFactory49_12). Keep both in sync if
        // the columns or ordering change.
        val sql = "select * from TagCD order by name"
        val stmt = p1.W(sql)
        val results = ArrayList<TagCD>()
        try {
            val nameIdx = f_2.s(stmt, "name")
            val typeIdx = f_2.s(stmt, "type")
            val isActiveIdx = f_2.s(stmt, "isActive")
            val categoryIdx = f_2.s(stmt, "category")
            val channelsTypeIdx = f_2.s(stmt, "channelsType")
            val channelIdsIdx = f_2.s(stmt, "channelIds")
            val specifyIdx = f_2.s(stmt, "specify")
            val uuidIdx = f_2.s(stmt, "uuid")

            while (stmt.step()) {
                results.add(TagCD(
                    name = stmt.J(nameIdx),
                    type = stmt.getLong(typeIdx).toInt(),
                    isActive = stmt.getLong(isActiveIdx).toInt() != 0,
                    category = if (stmt.isNull(categoryIdx)) null else stmt.J(categoryIdx),
                    channelsType = stmt.getLong(channelsTypeIdx).toInt(),
                    channelIds = if (stmt.isNull(channelIdsIdx)) null else stmt.J(channelIdsIdx),
                    specify = if (stmt.isNull(specifyIdx)) null else stmt.J(specifyIdx),
                    uuid = stmt.J(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ChannelSetCD order by `order`
    private fun selectAllChannelSetsFactory38_11(p1: a_2): Any {
        // This is the same statement as query 5. Both exist under separate indices.
        val sql = "select * from ChannelSetCD order by `order`"
        val stmt = p1.W(sql)
        val results = ArrayList<ChannelSetEntity>()
        try {
            val nameIdx = f_2.s(stmt, "name")
            val orderIdx = f_2.s(stmt, "order")
            val uuidIdx = f_2.s(stmt, "uuid")

            while (stmt.step()) {
                results.add(ChannelSetEntity(
                    name = stmt.J(nameIdx),
                    order = stmt.getLong(orderIdx).toInt(),
                    uuid = stmt.J(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from TagCD order by name
    private fun selectAllTagsFactory49_12(p1: a_2): Any {
        val sql = "select * from TagCD order by name"
        val stmt = p1.W(sql)
        val results = ArrayList<TagCD>()
        try {
            val nameIdx = f_2.s(stmt, "name")
            val typeIdx = f_2.s(stmt, "type")
            val isActiveIdx = f_2.s(stmt, "isActive")
            val categoryIdx = f_2.s(stmt, "category")
            val channelsTypeIdx = f_2.s(stmt, "channelsType")
            val channelIdsIdx = f_2.s(stmt, "channelIds")
            val specifyIdx = f_2.s(stmt, "specify")
            val uuidIdx = f_2.s(stmt, "uuid")

            while (stmt.step()) {
                results.add(TagCD(
                    name = stmt.J(nameIdx),
                    type = stmt.getLong(typeIdx).toInt(),
                    isActive = stmt.getLong(isActiveIdx).toInt() != 0,
                    category = if (stmt.isNull(categoryIdx)) null else stmt.J(categoryIdx),
                    channelsType = stmt.getLong(channelsTypeIdx).toInt(),
                    channelIds = if (stmt.isNull(channelIdsIdx)) null else stmt.J(channelIdsIdx),
                    specify = if (stmt.isNull(specifyIdx)) null else stmt.J(specifyIdx),
                    uuid = stmt.J(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from TagCD where type = 1 order by name
    private fun selectTagsByTypeFactory71_13(p1: a_2): Any {
        // Only tags whose type equals 1 are returned, sorted by name. The type field of every row
        // is therefore 1.
        val sql = "select * from TagCD where type = 1 order by name"
        val stmt = p1.W(sql)
        val results = ArrayList<TagCD>()
        try {
            val nameIdx = f_2.s(stmt, "name")
            val typeIdx = f_2.s(stmt, "type")
            val isActiveIdx = f_2.s(stmt, "isActive")
            val categoryIdx = f_2.s(stmt, "category")
            val channelsTypeIdx = f_2.s(stmt, "channelsType")
            val channelIdsIdx = f_2.s(stmt, "channelIds")
            val specifyIdx = f_2.s(stmt, "specify")
            val uuidIdx = f_2.s(stmt, "uuid")

            while (stmt.step()) {
                results.add(TagCD(
                    name = stmt.J(nameIdx),
                    type = stmt.getLong(typeIdx).toInt(),
                    isActive = stmt.getLong(isActiveIdx).toInt() != 0,
                    category = if (stmt.isNull(categoryIdx)) null else stmt.J(categoryIdx),
                    channelsType = stmt.getLong(channelsTypeIdx).toInt(),
                    channelIds = if (stmt.isNull(channelIdsIdx)) null else stmt.J(channelIdsIdx),
                    specify = if (stmt.isNull(specifyIdx)) null else stmt.J(specifyIdx),
                    uuid = stmt.J(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ReminderCD where isWrong = 0 order by start
    private fun selectRemindersFactory72_15(p1: a_2): Any {
        // Rows flagged isWrong are excluded, so isWrong is always false in the returned list.
        // Results are sorted by start in ascending order.
        val sql = "select * from ReminderCD where isWrong = 0 order by start"
        val stmt = p1.W(sql)
        val results = ArrayList<ReminderCD>()
        try {
            val programIdIdx = f_2.s(stmt, "programId")
            val nameIdx = f_2.s(stmt, "name")
            val startIdx = f_2.s(stmt, "start")
            val stopIdx = f_2.s(stmt, "stop")
            val channelIdIdx = f_2.s(stmt, "channelId")
            val timeshiftIdx = f_2.s(stmt, "timeshift")
            val channelBothIdIdx = f_2.s(stmt, "channelBothId")
            val channelUUIDIdx = f_2.s(stmt, "channelUUID")
            val channelNumberIdx = f_2.s(stmt, "channelNumber")
            val channelNameIdx = f_2.s(stmt, "channelName")
            val uuidIdx = f_2.s(stmt, "uuid")
            val isActiveIdx = f_2.s(stmt, "isActive")
            val isWrongIdx = f_2.s(stmt, "isWrong")
            val weekIdx = f_2.s(stmt, "week")
            val versionIdx = f_2.s(stmt, "version")
            val actorsIdx = f_2.s(stmt, "actors")
            val ageIdx = f_2.s(stmt, "age")
            val categoryIdx = f_2.s(stmt, "category")
            val countryIdx = f_2.s(stmt, "country")
            val descIdx = f_2.s(stmt, "desc")
            val directorsIdx = f_2.s(stmt, "directors")
            val genresIdx = f_2.s(stmt, "genres")
            val imagesIdx = f_2.s(stmt, "images")
            val imdbRatingIdx = f_2.s(stmt, "imdbRating")
            val imdbURLIdx = f_2.s(stmt, "imdbURL")
            val isLiveIdx = f_2.s(stmt, "isLive")
            val isPremierIdx = f_2.s(stmt, "isPremier")
            val kpRatingIdx = f_2.s(stmt, "kpRating")
            val kpURLIdx = f_2.s(stmt, "kpURL")
            val subTitleIdx = f_2.s(stmt, "subTitle")
            val yearIdx = f_2.s(stmt, "year")
            val presentersIdx = f_2.s(stmt, "presenters")

            while (stmt.step()) {
                results.add(ReminderCD(
                    programId = stmt.J(programIdIdx),
                    name = stmt.J(nameIdx),
                    start = stmt.getLong(startIdx),
                    stop = stmt.getLong(stopIdx),
                    channelId = stmt.J(channelIdIdx),
                    timeshift = stmt.getLong(timeshiftIdx).toInt(),
                    channelBothId = stmt.J(channelBothIdIdx),
                    channelUUID = stmt.J(channelUUIDIdx),
                    channelNumber = stmt.getLong(channelNumberIdx).toInt(),
                    channelName = stmt.J(channelNameIdx),
                    uuid = stmt.J(uuidIdx),
                    isActive = stmt.getLong(isActiveIdx).toInt() != 0,
                    isWrong = stmt.getLong(isWrongIdx).toInt() != 0,
                    week = if (stmt.isNull(weekIdx)) null else stmt.J(weekIdx),
                    version = if (stmt.isNull(versionIdx)) null else stmt.J(versionIdx),
                    actors = if (stmt.isNull(actorsIdx)) null else stmt.J(actorsIdx),
                    age = if (stmt.isNull(ageIdx)) null else stmt.J(ageIdx),
                    category = if (stmt.isNull(categoryIdx)) null else stmt.J(categoryIdx),
                    country = if (stmt.isNull(countryIdx)) null else stmt.J(countryIdx),
                    desc = if (stmt.isNull(descIdx)) null else stmt.J(descIdx),
                    directors = if (stmt.isNull(directorsIdx)) null else stmt.J(directorsIdx),
                    genres = if (stmt.isNull(genresIdx)) null else stmt.J(genresIdx),
                    images = if (stmt.isNull(imagesIdx)) null else stmt.J(imagesIdx),
                    imdbRating = if (stmt.isNull(imdbRatingIdx)) null else stmt.J(imdbRatingIdx),
                    imdbURL = if (stmt.isNull(imdbURLIdx)) null else stmt.J(imdbURLIdx),
                    isLive = stmt.getLong(isLiveIdx).toInt() != 0,
                    isPremier = stmt.getLong(isPremierIdx).toInt() != 0,
                    kpRating = if (stmt.isNull(kpRatingIdx)) null else stmt.J(kpRatingIdx),
                    kpURL = if (stmt.isNull(kpURLIdx)) null else stmt.J(kpURLIdx),
                    subTitle = if (stmt.isNull(subTitleIdx)) null else stmt.J(subTitleIdx),
                    year = if (stmt.isNull(yearIdx)) null else stmt.J(yearIdx),
                    presenters = if (stmt.isNull(presentersIdx)) null else stmt.J(presentersIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ChannelServer where isNew = 1
    private fun selectNewChannelsFactory32_16(p1: a_2): Any {
        // This returns the rows counted by query 6. After query 20 runs, it returns an empty list
        // until rows are flagged again.
        val sql = "select * from ChannelServer where isNew = 1"
        val stmt = p1.W(sql)
        val results = ArrayList<ChannelDetailEntry>()
        try {
            val idIdx = f_2.s(stmt, "id")
            val nameIdx = f_2.s(stmt, "name")
            val versionIdx = f_2.s(stmt, "version")
            val isNewIdx = f_2.s(stmt, "isNew")
            val altNamesIdx = f_2.s(stmt, "altNames")
            val origIdIdx = f_2.s(stmt, "origId")
            val priorityIdx = f_2.s(stmt, "priority")
            val providersIdx = f_2.s(stmt, "providers")
            val timezonesIdx = f_2.s(stmt, "timezones")

            while (stmt.step()) {
                results.add(ChannelDetailEntry(
                    id = stmt.J(idIdx),
                    name = stmt.J(nameIdx),
                    version = stmt.J(versionIdx),
                    isNew = stmt.getLong(isNewIdx).toInt() != 0,
                    altNames = if (stmt.isNull(altNamesIdx)) null else stmt.J(altNamesIdx),
                    origId = if (stmt.isNull(origIdIdx)) null else stmt.J(origIdIdx),
                    priority = if (stmt.isNull(priorityIdx)) null else stmt.getLong(priorityIdx).toInt(),
                    providers = if (stmt.isNull(providersIdx)) null else stmt.J(providersIdx),
                    timezones = if (stmt.isNull(timezonesIdx)) null else stmt.J(timezonesIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select id from ChannelServer
    private fun selectChannelServerIds(p1: a_2): Any {
        // Only column 0 is read; the select list has just id, so no index lookup is needed.
        val sql = "select id from ChannelServer"
        val stmt = p1.W(sql)
        val results = ArrayList<String>()
        try {
            while (stmt.step()) {
                results.add(stmt.J(0))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ChannelServer
    private fun selectAllChannelsFactory42_17(p1: a_2): Any {
        val sql = "select * from ChannelServer"
        val stmt = p1.W(sql)
        val results = ArrayList<ChannelDetailEntry>()
        try {
            val idIdx = f_2.s(stmt, "id")
            val nameIdx = f_2.s(stmt, "name")
            val versionIdx = f_2.s(stmt, "version")
            val isNewIdx = f_2.s(stmt, "isNew")
            val altNamesIdx = f_2.s(stmt, "altNames")
            val origIdIdx = f_2.s(stmt, "origId")
            val priorityIdx = f_2.s(stmt, "priority")
            val providersIdx = f_2.s(stmt, "providers")
            val timezonesIdx = f_2.s(stmt, "timezones")

            while (stmt.step()) {
                results.add(ChannelDetailEntry(
                    id = stmt.J(idIdx),
                    name = stmt.J(nameIdx),
                    version = stmt.J(versionIdx),
                    isNew = stmt.getLong(isNewIdx).toInt() != 0,
                    altNames = if (stmt.isNull(altNamesIdx)) null else stmt.J(altNamesIdx),
                    origId = if (stmt.isNull(origIdIdx)) null else stmt.J(origIdIdx),
                    priority = if (stmt.isNull(priorityIdx)) null else stmt.getLong(priorityIdx).toInt(),
                    providers = if (stmt.isNull(providersIdx)) null else stmt.J(providersIdx),
                    timezones = if (stmt.isNull(timezonesIdx)) null else stmt.J(timezonesIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from FilterCD
    private fun selectFilterSchedulesFactory14_18(p1: a_2): Any {
        val sql = "select * from FilterCD"
        val stmt = p1.W(sql)
        val results = ArrayList<FilterEntity>()
        try {
            val idIdx = f_2.s(stmt, "id")
            val nameIdx = f_2.s(stmt, "name")
            val mondayStartIdx = f_2.s(stmt, "mondayStart")
            val mondayStopIdx = f_2.s(stmt, "mondayStop")
            val tuesdayStartIdx = f_2.s(stmt, "tuesdayStart")
            val tuesdayStopIdx = f_2.s(stmt, "tuesdayStop")
            val wednesdayStartIdx = f_2.s(stmt, "wednesdayStart")
            val wednesdayStopIdx = f_2.s(stmt, "wednesdayStop")
            val thursdayStartIdx = f_2.s(stmt, "thursdayStart")
            val thursdayStopIdx = f_2.s(stmt, "thursdayStop")
            val fridayStartIdx = f_2.s(stmt, "fridayStart")
            val fridayStopIdx = f_2.s(stmt, "fridayStop")
            val saturdayStartIdx = f_2.s(stmt, "saturdayStart")
            val saturdayStopIdx = f_2.s(stmt, "saturdayStop")
            val sundayStartIdx = f_2.s(stmt, "sundayStart")
            val sundayStopIdx = f_2.s(stmt, "sundayStop")

            while (stmt.step()) {
                results.add(FilterEntity(
                    id = stmt.getLong(idIdx).toInt(),
                    name = stmt.J(nameIdx),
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
    private fun selectProvidersFactory41_19(p1: a_2): Any {
        // The backticks are needed because order is an SQL keyword.
        val sql = "select * from Provider order by `order`"
        val stmt = p1.W(sql)
        val results = ArrayList<Provider>()
        try {
            val idIdx = f_2.s(stmt, "id")
            val nameIdx = f_2.s(stmt, "name")
            val orderIdx = f_2.s(stmt, "order")
            val versionIdx = f_2.s(stmt, "version")

            while (stmt.step()) {
                val id = stmt.J(idIdx)
                val name = stmt.J(nameIdx)
                val order = stmt.getLong(orderIdx).toInt()
                val version = stmt.J(versionIdx)
                // Provider takes order first, then id, name and version. id, name and version are
                // all strings here, so reordering the constructor would silently swap them instead
                // of failing to compile.
                results.add(Provider(order, id, name, version))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from ChannelServer where id in (select id from channelcd) order by name
    private fun selectChannelServersByChannelIdsFactory23_20(p1: a_2): Any {
        // Only servers whose id also appears in ChannelCD are returned, sorted by server name
        // rather than by channel order.
        val sql = "select * from ChannelServer where id in (select id from channelcd) order by name"
        val stmt = p1.W(sql)
        val results = ArrayList<ChannelDetailEntry>()
        try {
            val idIdx = f_2.s(stmt, "id")
            val nameIdx = f_2.s(stmt, "name")
            val versionIdx = f_2.s(stmt, "version")
            val isNewIdx = f_2.s(stmt, "isNew")
            val altNamesIdx = f_2.s(stmt, "altNames")
            val origIdIdx = f_2.s(stmt, "origId")
            val priorityIdx = f_2.s(stmt, "priority")
            val providersIdx = f_2.s(stmt, "providers")
            val timezonesIdx = f_2.s(stmt, "timezones")

            while (stmt.step()) {
                results.add(ChannelDetailEntry(
                    id = stmt.J(idIdx),
                    name = stmt.J(nameIdx),
                    version = stmt.J(versionIdx),
                    isNew = stmt.getLong(isNewIdx).toInt() != 0,
                    altNames = if (stmt.isNull(altNamesIdx)) null else stmt.J(altNamesIdx),
                    origId = if (stmt.isNull(origIdIdx)) null else stmt.J(origIdIdx),
                    priority = if (stmt.isNull(priorityIdx)) null else stmt.getLong(priorityIdx).toInt(),
                    providers = if (stmt.isNull(providersIdx)) null else stmt.J(providersIdx),
                    timezones = if (stmt.isNull(timezonesIdx)) null else stmt.J(timezonesIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: update ChannelServer set isNew = 0 where isNew = 1
    private fun updateChannelServersResetNew(p1: a_2): Any {
        // Only rows that are currently flagged are touched. Running it twice leaves the same
        // state.
        val sql = "update ChannelServer set isNew = 0 where isNew = 1"
        val stmt = p1.W(sql)
        try {
            // A single step runs the update; no rows are read back.
            stmt.step()
        } finally {
            stmt.close()
        }
        // Unit is returned so that this branch of invoke gives a non-null result, unlike query 6,
        // which can return null.
        return Unit
    }

    // SQL: select * from TagCD where isActive = 1 order by name
    private fun selectActiveTagsFactory40_21(p1: a_2): Any {
        // Only tags with isActive = 1 are returned. A row stored with another nonzero value is
        // skipped, though query 9 would report it as active.
        val sql = "select * from TagCD where isActive = 1 order by name"
        val stmt = p1.W(sql)
        val results = ArrayList<TagCD>()
        try {
            val nameIdx = f_2.s(stmt, "name")
            val typeIdx = f_2.s(stmt, "type")
            val isActiveIdx = f_2.s(stmt, "isActive")
            val categoryIdx = f_2.s(stmt, "category")
            val channelsTypeIdx = f_2.s(stmt, "channelsType")
            val channelIdsIdx = f_2.s(stmt, "channelIds")
            val specifyIdx = f_2.s(stmt, "specify")
            val uuidIdx = f_2.s(stmt, "uuid")

            while (stmt.step()) {
                results.add(TagCD(
                    name = stmt.J(nameIdx),
                    type = stmt.getLong(typeIdx).toInt(),
                    isActive = stmt.getLong(isActiveIdx).toInt() != 0,
                    category = if (stmt.isNull(categoryIdx)) null else stmt.J(categoryIdx),
                    channelsType = stmt.getLong(channelsTypeIdx).toInt(),
                    channelIds = if (stmt.isNull(channelIdsIdx)) null else stmt.J(channelIdsIdx),
                    specify = if (stmt.isNull(specifyIdx)) null else stmt.J(specifyIdx),
                    uuid = stmt.J(uuidIdx)
                ))
            }
        } finally {
            stmt.close()
        }
        return results
    }

    // SQL: select * from FilterCD order by id
    private fun selectFilterSchedulesOrderedByIdFactory75_22(p1: a_2): Any {
        // This is the same mapping as query 15, with rows ordered by id. Query 15 has no ordering
        // at all.
        val sql = "select * from FilterCD order by id"
        val stmt = p1.W(sql)
        val results = ArrayList<FilterEntity>()
        try {
            val idIdx = f_2.s(stmt, "id")
            val nameIdx = f_2.s(stmt, "name")
            val mondayStartIdx = f_2.s(stmt, "mondayStart")
            val mondayStopIdx = f_2.s(stmt, "mondayStop")
            val tuesdayStartIdx = f_2.s(stmt, "tuesdayStart")
            val tuesdayStopIdx = f_2.s(stmt, "tuesdayStop")
            val wednesdayStartIdx = f_2.s(stmt, "wednesdayStart")
            val wednesdayStopIdx = f_2.s(stmt, "wednesdayStop")
            val thursdayStartIdx = f_2.s(stmt, "thursdayStart")
            val thursdayStopIdx = f_2.s(stmt, "thursdayStop")
            val fridayStartIdx = f_2.s(stmt, "fridayStart")
            val fridayStopIdx = f_2.s(stmt, "fridayStop")
            val saturdayStartIdx = f_2.s(stmt, "saturdayStart")
            val saturdayStopIdx = f_2.s(stmt, "saturdayStop")
            val sundayStartIdx = f_2.s(stmt, "sundayStart")
            val sundayStopIdx = f_2.s(stmt, "sundayStop")

            while (stmt.step()) {
                results.add(FilterEntity(
                    id = stmt.getLong(idIdx).toInt(),
                    name = stmt.J(nameIdx),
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
        // This gives one ChannelProgram per entity in input order; an empty list gives an empty
        // list.
        return channels.map { ChannelProgram(it) }
    }

    // Input: (channels, servers). Servers are sorted with a collator-based comparator; channels that have a
    // server with the same id are kept and that server is removed. Returns (kept channels, remaining servers).
    @Suppress("UNCHECKED_CAST")
    private fun selectProgramsAndChannelsDataFactory22_28(p1: Pair<*, *>): Pair<List<ChannelProgram>, List<Channel>> {
        // Copying into a new ArrayList lets matched servers be removed without changing the
        // collection the caller passed in.
        val servers = ArrayList(p1.second as Collection<ChannelDetailEntry>)
        val collator = Collator.getInstance()
        val digitRegex = Regex("\\d")
        // Sorting happens before matching, so the unmatched servers that are returned come out in
        // this collator order. Collator.getInstance() uses the default locale, so the order can
        // differ between devices.
        servers.sortWith(DelegatingComparator(1, CollatorCompareFunction(digitRegex, collator, 1)))
        val matchedChannels = ArrayList<ChannelEntity>()
        for (channel in p1.first as Iterable<ChannelEntity>) {
            // This is a linear scan for each channel, so the cost grows with channels times
            // servers.
            val server = servers.firstOrNull { it.id == channel.id }
            if (server != null) {
                matchedChannels.add(channel)
                // A matched server is removed, so each server pairs with at most one channel. A
                // second channel with a duplicate id is dropped unless another server has that id.
                servers.remove(server)
            }
        }
        // Matched channels keep the order of the input list; remaining servers keep the sorted
        // order. Empty inputs give two empty lists.
        return Pair(matchedChannels.map { ChannelProgram(it) }, servers.map { Channel(it, null) })
    }

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?): Any? {
        // The expected input type depends on the index: most branches take a_2, while 4, 24, 25,
        // 26, 27 and 28 take lists, a pair or a ChannelDetailEntry. A mismatched input throws
        // ClassCastException at the cast, before any query runs.
        return when (queryIndex) {
            0 -> selectProgramsWeekAndBothIdFactory10_1(p1 as a_2)
            1 -> selectProgramVersionsFactory4_2(p1 as a_2)
            2 -> selectChannelProgramsVersionsFactory8_3(p1 as a_2)
            3 -> selectProgramsBothIdFactory12_4(p1 as a_2)
            4 -> selectChannelsWithNaturalOrderFactory15_5(p1 as List<ChannelStore.ChannelInfo>)
            5 -> selectChannelSetsOrderedByOrderFactory1_6(p1 as a_2)
            6 -> getServersWithNewChannelsCountFactory64_7(p1 as a_2)
            7 -> selectChannelNamesIdsFactory26_8(p1 as a_2)
            8 -> selectChannelsOrderedByOrderFactory67_9(p1 as a_2)
            9 -> selectAllTagsFactory31_10(p1 as a_2)
            10 -> selectAllChannelSetsFactory38_11(p1 as a_2)
            11 -> selectAllTagsFactory49_12(p1 as a_2)
            12 -> selectRemindersFactory72_15(p1 as a_2)
            13 -> selectNewChannelsFactory32_16(p1 as a_2)
            14 -> selectChannelServerIds(p1 as a_2)
            15 -> selectFilterSchedulesFactory14_18(p1 as a_2)
            16 -> selectAllChannelsFactory42_17(p1 as a_2)
            // Indices 16 and 17 run the same function, so both return every ChannelServer row.
            17 -> selectAllChannelsFactory42_17(p1 as a_2)
            18 -> selectProvidersFactory41_19(p1 as a_2)
            19 -> selectChannelServersByChannelIdsFactory23_20(p1 as a_2)
            20 -> updateChannelServersResetNew(p1 as a_2)
            21 -> selectActiveTagsFactory40_21(p1 as a_2)
            22 -> selectFilterSchedulesOrderedByIdFactory75_22(p1 as a_2)
            23 -> selectTagsByTypeFactory71_13(p1 as a_2)
            24 -> selectAllEpgsListFactory27_27(p1 as List<ChannelEntity>)
            25 -> selectProgramsAndChannelsDataFactory22_28(p1 as Pair<*, *>)
            26 -> {
                // The cast only checks that p1 is a List. Every call returns a new random UUID
                // string, so repeated calls never return the same value.
                p1 as List<*>
                UUID.randomUUID().toString()
            }
            // This returns the nullable field as it is, so a missing priority comes back as null.
            27 -> (p1 as ChannelDetailEntry).priority
            28 -> (p1 as ChannelDetailEntry).timezones
            else -> (p1 as ea.f_2) as? ab.s_2
        }
    }
}

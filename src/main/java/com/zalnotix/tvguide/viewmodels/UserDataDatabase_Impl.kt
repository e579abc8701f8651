/*
 * Concrete UserDataDatabase that tracks seven tables, from ChannelCD to TagCD, and registers one
 * ProgramMigration. It lazily builds a single ChannelStore, which userDataDao returns.
 */
package com.zalnotix.tvguide.viewmodels

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import app.channels.ChannelStore
import app.channels.ProgramMigration
import channels.SchemaOpenHelper
import kotlin.reflect.KClass

class UserDataDatabase_Impl : UserDataDatabase() {
    /**
     * Kotlin's default lazy is synchronized, so every userDataDao call gets the same ChannelStore.
     */
    private val _userDataDao: Lazy<ChannelStore> = lazy { ChannelStore(this) }

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        // Observers are told about writes to any of these seven tables, and with both maps empty
        // no shadow tables or views are added.
        return InvalidationTracker(
            this,
            shadowTablesMap,
            viewTables,
            "ChannelCD",
            "ChannelServer",
            "ChannelSetCD",
            "FilterCD",
            "Provider",
            "ReminderCD",
            "TagCD"
        )
    }

    override fun createOpenDelegate(): RoomOpenDelegate =
        SchemaOpenHelper(this)

    /**
     * Returns one ProgramMigration, built with 1, 2, 2, in a new list on each call.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        mutableListOf<Migration>().apply {
            add(ProgramMigration(1, 2, 2))
        }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val map = mutableMapOf<KClass<*>, List<KClass<*>>>()
        // ChannelStore is listed with no converter classes.
        map[ChannelStore::class] = emptyList()
        return map
    }

    override fun userDataDao(): ChannelStore = _userDataDao.value
}

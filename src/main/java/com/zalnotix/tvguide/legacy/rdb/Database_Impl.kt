/*
 * Concrete Database that supplies schema opening, change tracking and DAO access: one tracked
 * table, no automatic migrations, and a single LegacyDao shared through reminderDao.
 */
package com.zalnotix.tvguide.legacy.rdb

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import channels.SchemaOpenHelper
import app.tagged.LegacyDao
import kotlin.reflect.KClass

class Database_Impl : Database() {
    /**
     * Kotlin's default lazy is synchronized, so every caller shares one LegacyDao, built on
     * first use.
     */
    private val _reminderDao: Lazy<LegacyDao> = lazy { LegacyDao(this) }

    /**
     * Fresh empty maps mean no shadow tables and no views, so only changes to the reminds table
     * are reported to observers.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        return InvalidationTracker(
            this,
            shadowTablesMap,
            viewTables,
            "reminds"
        )
    }

    override fun createOpenDelegate(): RoomOpenDelegate =
        SchemaOpenHelper(this)

    /**
     * Returns a new empty list on each call, so this database has no automatic migration steps.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        mutableListOf<Migration>()

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

    /**
     * Lists LegacyDao with no converter classes, in a map built anew on each call.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val map = mutableMapOf<KClass<*>, List<KClass<*>>>()
        map[LegacyDao::class] = emptyList()
        return map
    }

    override fun reminderDao(): LegacyDao = _reminderDao.value
}

/*
 * Concrete SupportDatabase that watches only the Suggestion table, has no automatic migrations,
 * and returns one CacheHolder from supportDao.
 */
package com.zalnotix.tvguide.viewmodels

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import app.channels.CacheHolder
import channels.SchemaOpenHelper
import kotlin.reflect.KClass

class SupportDatabase_Impl : SupportDatabase() {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build just one
     * CacheHolder.
     */
    private val _supportDao: Lazy<CacheHolder> = lazy { CacheHolder(this) }

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        // Empty shadow-table and view maps mean only changes to Suggestion itself reach observers.
        return InvalidationTracker(
            this,
            shadowTablesMap,
            viewTables,
            "Suggestion"
        )
    }

    override fun createOpenDelegate(): RoomOpenDelegate =
        SchemaOpenHelper(this)

    /**
     * Returns a fresh empty list on each call, so no automatic migration is offered.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        mutableListOf<Migration>()

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

    /**
     * CacheHolder is reported with no required converters.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val map = mutableMapOf<KClass<*>, List<KClass<*>>>()
        map[CacheHolder::class] = emptyList()
        return map
    }

    override fun supportDao(): CacheHolder = _supportDao.value
}

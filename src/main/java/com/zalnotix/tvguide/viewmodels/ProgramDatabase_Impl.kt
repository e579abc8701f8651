/*
 * Concrete ProgramDatabase that tracks changes to the Program and ProgramVersion tables and opens
 * its schema through SchemaOpenHelper. It also supplies two ProgramMigration steps and one lazily
 * built ProgramDao.
 */
package com.zalnotix.tvguide.viewmodels

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import app.channels.ProgramDao
import app.channels.ProgramMigration
import channels.SchemaOpenHelper
import kotlin.reflect.KClass

class ProgramDatabase_Impl : ProgramDatabase() {
    /**
     * Kotlin's default lazy is synchronized, so all callers of programDao share one instance,
     * created on the first call.
     */
    private val _programDao: Lazy<ProgramDao> = lazy { ProgramDao(this) }

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        return InvalidationTracker(
            this,
            shadowTablesMap,
            viewTables,
            "Program",
            "ProgramVersion"
        )
    }

    override fun createOpenDelegate(): RoomOpenDelegate = SchemaOpenHelper(this)

    /**
     * Builds a new list on each call, with the two migrations added in this order; they differ in
     * all three arguments.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        mutableListOf<Migration>().apply{
        add(ProgramMigration(1, 2, 0))
        add(ProgramMigration(2, 3, 1))
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

    /**
     * ProgramDao is listed with an empty converter list.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val map = mutableMapOf<KClass<*>, List<KClass<*>>>()
        map[ProgramDao::class] = emptyList()
        return map
    }

    override fun programDao(): ProgramDao = _programDao.value
}

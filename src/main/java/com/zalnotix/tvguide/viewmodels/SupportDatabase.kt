/*
 * Abstract SchemaDatabase exposing one CacheHolder DAO under two names, with a companion volatile
 * instance slot and a lock object.
 */
package com.zalnotix.tvguide.viewmodels

import app.channels.CacheHolder
import channels.SchemaDatabase

/** support_db: search suggestions. */
abstract class SupportDatabase : SchemaDatabase() {
    abstract fun supportDao(): CacheHolder

    fun cacheHolder(): CacheHolder = supportDao()

    companion object {
        @Volatile
        var instance: SupportDatabase? = null
        val lock = Any()
    }
}

/*
 * Room implementation of Database for a schema holding the single table reminds, at version 2. The
 * RemindDao is created lazily, once, under double-checked locking. createOpenHelper installs a
 * delegate that creates or drops the table, runs the registered callbacks, and validates the
 * on-disk table against the expected columns. The delegate is wrapped in a SupportSQLiteOpenHelper
 * built from the configuration.
 */
package obvirel.TVGuide.rdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import migration.Migration;
import remind.RemindDao;
import remind.RemindDao_Impl;
import roomutil.DBUtil;
import roomutil.TableInfo;
import sqlite.SupportSQLiteDatabase;
import sqlite.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class Database_Impl extends Database {
    /**
     * Volatile so the unlocked read on the fast path sees a fully constructed DAO.
     */
    private volatile RemindDao remindDao;

    public RemindDao getRemindDao() {
        if (this.remindDao != null) {
            return this.remindDao;
        }
        synchronized (this) {
            // Re-checked under the lock so two racing threads never build two DAOs.
            if (this.remindDao == null) {
                this.remindDao = new RemindDao_Impl(this);
            }
            return this.remindDao;
        }
    }

    protected InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // Only reminds is tracked for invalidation. There are no shadow or view tables.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "reminds");
    }

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate carries schema version 2. The two strings after it are the identity hash
        // that a writes and a legacy hash, which RoomOpenHelper checks against room_master_table.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            // Creates the schema and stores its identity hash
            public void a(SupportSQLiteDatabase db) {
                db.F("CREATE TABLE IF NOT EXISTS `reminds` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `start` TEXT, `stop` TEXT, `channel` TEXT, `title` TEXT, `desc` TEXT, `category` INTEGER, `channel_display_name` TEXT, `headerText` TEXT, `hasAlarm` INTEGER, `uri_string` TEXT, `channel_timeshift` INTEGER)");
                db.F("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 with INSERT OR REPLACE keeps a single hash row, even if this
                // runs again.
                db.F("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0385cf6bc9bc6fe6d1e441d0ac29b82d')");
            }

            // Drops the table and notifies the registered callbacks
            public void b(SupportSQLiteDatabase db) {
                db.F("DROP TABLE IF EXISTS `reminds`");
                // When h is null, no callbacks run. Otherwise each element is invoked as a
                // RoomDatabase.Callback, in list order.
                if (Database_Impl.this.h != null) {
                    int _size = Database_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) Database_Impl.this.h.get(_i)).b(db);
                    }
                }
            }

            // Runs method a of each callback in h, in order, and is skipped when h is null.
            protected void c(SupportSQLiteDatabase db) {
                if (Database_Impl.this.h != null) {
                    int _size = Database_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) Database_Impl.this.h.get(_i)).a(db);
                    }
                }
            }

            public void d(SupportSQLiteDatabase db) {
                // The database is stored in a and passed to t(db) before any callback's c runs.
                Database_Impl.this.a = db;
                Database_Impl.this.t(db);
                if (Database_Impl.this.h != null) {
                    int _size = Database_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((RoomDatabase.Callback) Database_Impl.this.h.get(_i)).c(db);
                    }
                }
            }

            // Intentionally does nothing.
            public void e(SupportSQLiteDatabase db) {
            }

            public void f(SupportSQLiteDatabase db) {
                // Removes FTS sync triggers through DBUtil.
                DBUtil.dropFtsSyncTriggers(db);
            }

            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Expected columns, all nullable. In TableInfo.Column, the fourth argument is 1
                // only for _id, marking it as the first primary-key column.
                HashMap _columnsReminds = new HashMap(12);
                _columnsReminds.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
                _columnsReminds.put("start", new TableInfo.Column("start", "TEXT", false, 0, null, 1));
                _columnsReminds.put("stop", new TableInfo.Column("stop", "TEXT", false, 0, null, 1));
                _columnsReminds.put("channel", new TableInfo.Column("channel", "TEXT", false, 0, null, 1));
                _columnsReminds.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsReminds.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
                _columnsReminds.put("category", new TableInfo.Column("category", "INTEGER", false, 0, null, 1));
                _columnsReminds.put("channel_display_name", new TableInfo.Column("channel_display_name", "TEXT", false, 0, null, 1));
                _columnsReminds.put("headerText", new TableInfo.Column("headerText", "TEXT", false, 0, null, 1));
                _columnsReminds.put("hasAlarm", new TableInfo.Column("hasAlarm", "INTEGER", false, 0, null, 1));
                _columnsReminds.put("uri_string", new TableInfo.Column("uri_string", "TEXT", false, 0, null, 1));
                _columnsReminds.put("channel_timeshift", new TableInfo.Column("channel_timeshift", "INTEGER", false, 0, null, 1));
                // No foreign keys or indices are expected, so an extra index on disk fails
                // validation.
                HashSet<TableInfo.ForeignKey> _foreignKeysReminds = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesReminds = new HashSet<>(0);
                TableInfo _infoReminds = new TableInfo("reminds", _columnsReminds, _foreignKeysReminds, _indicesReminds);
                TableInfo _existingReminds = TableInfo.read(db, "reminds");
                // Any mismatch returns an invalid result whose message shows both the expected and
                // the found table.
                if (!_infoReminds.equals(_existingReminds)) {
                    return new RoomOpenHelper.ValidationResult(false, "reminds(obvirel.TVGuide.rdb.Reminder).\n Expected:\n" + _infoReminds + "\n Found:\n" + _existingReminds);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "0385cf6bc9bc6fe6d1e441d0ac29b82d", "55582ea0af1b57e04adebcf1132ccbc5");
        // The helper configuration takes the name and context fields from config and uses
        // openHelper as its callback.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.b).name(config.c).callback(openHelper).build();
        return config.a.create(_sqliteConfig);
    }

    public List<Migration> getAutoMigrations(Map autoMigrationSpecs) {
        // No automatic migrations are declared.
        return Arrays.asList();
    }

    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    protected Map getRequiredTypeConverters() {
        HashMap _typeConvertersMap = new HashMap();
        // Maps RemindDao to the type converters that RemindDao_Impl reports it needs.
        _typeConvertersMap.put(RemindDao.class, RemindDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}

/*
 * Supplies one lazily built DataStore per provider, as a read-only property delegate on a Context.
 * The first read builds a file-backed SyncSource and a DataSource over it with the
 * migrations-derived initializer list, a Mutex and the given scope, then wraps that in DataStore
 * twice. Later reads return the cached store. The volatile field and the lock ensure the store is
 * built at most once across threads.
 */
package app.database

import android.content.Context
import app.common.RepositoryUtils
import app.concurrent.Mutex
import app.coroutines.CoroutineScope
import app.imagecache.CacheDirectoryProvider
import app.preferences.DataStore
import app.preferences.FileStorage
import app.preferences.PreferencesSerializer
import app.storage.DataSource
import app.storage.SyncSource
import kotlin.reflect.KProperty
import observable.ReadOnlyProperty

class DatabaseProvider(
    private val migrationsFactory: (Context) -> List<*>,
    private val config: CoroutineScope,
) : ReadOnlyProperty<Context, DataStore> {
    /**
     * Volatile so a thread on the lock-free fast path sees a store that another thread fully
     * assigned inside the lock.
     */
    @Volatile
    private var database: DataStore? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore {
        val db1 = database

        if (db1 != null) {
            return db1
        }

        synchronized(lock) {
            // Re-read under the lock because another thread may have built the store after the
            // first check; skipping this would create a second store.
            val db2 = database

            if (db2 != null) {
                return db2
            }

            // The store is built from the application context rather than thisRef, so the cached
            // store is not tied to the caller's Context.
            val context = thisRef.applicationContext
            val migrations = migrationsFactory(context)
            val dispatcher = config

            val index = SyncSource(
                PreferencesSerializer,
                FileStorage(0, CacheDirectoryProvider(context, this)),
            )

            val processors = Mutex()

            val initializers = RepositoryUtils.singletonList(androidx.lifecycle.b_2(migrations, null, 22))

            val cacheSource = DataSource(
                parentSource = index,
                dataStorage = initializers,
                recoveryProcessor = processors,
                coroutineScope = dispatcher,
            )

            val client = DataStore(cacheSource)

            // The store is kept wrapped a second time.
            database = DataStore(client)
            return database!!
        }
    }
}

/*
 * Keeps a RoomDatabase next to a CacheEntries that is created with argument 2 when the holder is
 * built.
 */
package app.channels;

import androidx.room.RoomDatabase;

public final class CacheHolder {
    public final CacheEntries cache;
    public final RoomDatabase source;

    public CacheHolder(RoomDatabase source) {
        this.source = source;
        this.cache = new CacheEntries(2);
    }
}

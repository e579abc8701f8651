package app.channels;

import storage.Cache;

public final class CacheHolder {
    public final CacheEntries cache;
    public final Cache source;

    public CacheHolder(Cache source) {
        this.source = source;
        // Each holder builds its own CacheEntries with argument 2.
        this.cache = new CacheEntries(2);
    }
}

package app.channels;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the database handle plus per-table caches and queues. All loads and saves below go through
 * the same B call on that database.
 */
public final class ChannelStore {
    
    public final t1.x_2 database;
    
    public final app.channels.Cache channelsCache;
    
    public final app.channels.Cache programsCache;
    
    public final app.channels.Cache bookmarksCache;

    public final app.channels.Cache genresCache;
    
    public final app.channels.Cache reminderCache;

    public final app.channels.Cache settingsCache;
    
    public final app.channels.Cache historyCache;
    
    public final app.channels.UpdateQueue pendingUpdates;
    public final app.channels.UpdateQueue pendingDeletes;
    
    public ChannelStore(t1.x_2 database) {
        super();
        this.database = database;
        // Each cache gets a distinct code, 3 to 9, and the queues get 1 and 2. Reusing a code
        // would give two fields the same behaviour.
        this.channelsCache = new Cache(3);
        this.programsCache = new Cache(4);
        this.bookmarksCache = new Cache(5);
        this.genresCache = new Cache(6);
        this.reminderCache = new Cache(7);
        this.settingsCache = new Cache(8);
        this.historyCache = new Cache(9);
        this.pendingUpdates = new UpdateQueue(1);
        this.pendingDeletes = new UpdateQueue(2);
    }

    
    /**
     * Write pass (false, true). The whole list goes to one action, in a single call.
     */
    public final void replaceChannels(List channels) {
        app.channels.ProgramUpdateAction insert = new ProgramUpdateAction(this, channels,1);
        a.a_2.B(this.database, false, true, insert);
    }

    /**
     * Read pass (true, false). The result is cast to List without checks.
     */
    public final List loadChannels() {
        app.channels.ChannelQueries loadAll = new ChannelQueries(14);
        return (List) a.a_2.B(this.database, true, false, loadAll);
    }

    public final List loadBookmarks() {
        app.channels.ChannelQueries loadBookmarks = new ChannelQueries(12);
        return (List) a.a_2.B(this.database, true, false, loadBookmarks);
    }

    /**
     * Reuses BatchInsertAction with mode 3; saveChannels uses mode 0. Swapping the modes would
     * write to the wrong place.
     */
    public final void saveBookmarks(ArrayList bookmarks) {
        app.channels.BatchInsertAction insert = new BatchInsertAction(this, bookmarks,3);
        a.a_2.B(this.database, false, true, insert);
    }

    public final void saveChannels(ArrayList channels) {
        app.channels.BatchInsertAction insert = new BatchInsertAction(this, channels,0);
        a.a_2.B(this.database, false, true, insert);
    }

    
}

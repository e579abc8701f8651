/*
 * Gives typed access to one Room database: each load or save wraps a query or insert object in
 * DBUtil.performBlocking and either returns its result or drops it. Loads pass true, false and so
 * run read-only outside a transaction. Saves pass false, true and so run as writes inside one
 * transaction. The caches and queues are built once in the constructor and exposed as public final
 * fields for other classes to reach.
 */
package app.channels;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import app.model.ChannelEntity;
import app.model.ReminderCD;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the database handle plus per-table caches and queues. All loads and saves below go through
 * the same performBlocking call on that database.
 */
public final class ChannelStore {
    
    /**
     * TaskLambda also reads this handle directly to run ChannelQueries without going through a
     * method of this class.
     */
    public final RoomDatabase database;
    
    public final app.channels.Cache channelsCache;
    
    public final app.channels.Cache programsCache;
    
    public final app.channels.Cache bookmarksCache;

    public final app.channels.Cache genresCache;
    
    public final app.channels.Cache reminderCache;

    public final app.channels.Cache settingsCache;
    
    public final app.channels.Cache historyCache;
    
    public final app.channels.UpdateQueue pendingUpdates;
    public final app.channels.UpdateQueue pendingDeletes;
    
    public ChannelStore(RoomDatabase database) {
        super();
        this.database = database;
        // The ints 3 to 9 here and 1 and 2 for the queues below are all distinct, one per cache or
        // queue.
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

    
    public final void replaceChannels(List channels) {
        // The action is built with this store as well as the list; saveChannels instead hands its
        // list to BatchInsertAction with 0.
        app.channels.ProgramUpdateAction insert = new ProgramUpdateAction(this, channels,1);
        DBUtil.performBlocking(this.database, false, true, insert);
    }

    public final List<String> loadChannelIds() {
        app.channels.ChannelQueries loadAll = new ChannelQueries(14);
        // The cast checks only that the result is a List; an element of another type fails later,
        // at the point where it is read as a String.
        return (List<String>) DBUtil.performBlocking(this.database, true, false, loadAll);
    }

    /**
     * The channels of all user channel sets, by order.
     */
    public final List<ChannelEntity> loadChannels() {
        app.channels.ChannelQueries loadChannels = new ChannelQueries(8);
        return (List<ChannelEntity>) DBUtil.performBlocking(this.database, true, false, loadChannels);
    }

    public final List<ReminderCD> loadBookmarks() {
        app.channels.ChannelQueries loadBookmarks = new ChannelQueries(12);
        return (List<ReminderCD>) DBUtil.performBlocking(this.database, true, false, loadBookmarks);
    }

    public final void saveBookmarks(ArrayList bookmarks) {
        app.channels.BatchInsertAction insert = new BatchInsertAction(this, bookmarks,3);
        DBUtil.performBlocking(this.database, false, true, insert);
    }

    public final void saveChannels(ArrayList channels) {
        app.channels.BatchInsertAction insert = new BatchInsertAction(this, channels,0);
        DBUtil.performBlocking(this.database, false, true, insert);
    }

    
}

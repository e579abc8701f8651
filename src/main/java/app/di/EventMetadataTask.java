/*
 * Loads persisted events for a requested context and attaches their metadata rows. Depending on
 * the interface method called and on mode, it also posts work to an executor, deletes events by
 * id, or records drop counts. The owner and payload fields are untyped, and each method casts them
 * to the types it needs. A task must therefore be built with objects that match the method that
 * will later be called on it. Only resolve and execute read mode; apply and a ignore it.
 */
package app.di;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.widget.a0_2;

import com.yandex.div.core.expression.ExpressionsRuntimeProvider;
import com.yandex.div.core.view2.errors.ErrorCollector;
import com.yandex.div.evaluable.StoredValueProvider;
import com.yandex.div.internal.widget.tabs.TabTitlesLayoutView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.channels.ForegroundRequest;
import base.Unit;
import builders.EventContextBuilder;
import eventstore.MetadataEntry;
import eventstore.PersistedEvent;
import eventstore.SqlEventStore;
import eventstore.StoreConfig;
import eventstore.StoreFunction;
import functions.Callback;
import futures.FutureCompleter;
import futures.FutureResolver;
import futures.ListenableResult;
import metrics.DropReason;
import model.EventPriority;
import scheduling.StoreWorker;
import sync.GuardedTask;
import transport.EventContext;
import work.DirectExecutor;
import work.FlagSetter;

public final class EventMetadataTask implements com.google.android.material.navigation.l_2,
        GuardedTask, StoreFunction, StoredValueProvider,
        FutureResolver, TabTitlesLayoutView.OnScrollChangedListener {
    /**
     * Chooses the branch in resolve and execute: in resolve 5 takes the foreground branch, and in
     * execute 1 takes the delete branch; every other value falls to the default branch.
     */
    public final int mode;
    /**
     * Cast differently in each method, so a task built with an owner of the wrong type fails with
     * ClassCastException only when the method runs.
     */
    public final Object owner;
    public final Object payload;

    public EventMetadataTask(Object owner, int mode, Object payload) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    public Object a(String str) {
        // Casts both fields and forwards them with the string unchanged; mode is not consulted
        // here.
        return ExpressionsRuntimeProvider.c((ExpressionsRuntimeProvider) owner, (ErrorCollector) payload, str);
    }

    @Override
    public Object apply(Object obj) {
        SqlEventStore store = (SqlEventStore) this.owner;
        EventContext context = (EventContext) this.payload;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        StoreConfig config = store.config;
        // The first load takes the requested priority with the whole batch size, so that priority
        // fills the batch before any other.
        ArrayList<PersistedEvent> events = store.loadEvents(database, context, config.loadBatchSize);
        // fill the rest of the batch with events of the other priorities
        for (EventPriority priority : EventPriority.values()) {
            if (priority != context.priority) {
                // Remaining room, e.g. a batch size of 100 with 60 already loaded leaves 40 for
                // this priority; at zero or below the loop stops, and priorities come in
                // EventPriority.values() declaration order.
                int size = config.loadBatchSize - events.size();
                if (size <= 0) {
                    break;
                }
                EventContextBuilder contextBuilder = EventContext.builder();
                contextBuilder.setName(context.name);
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                }
                contextBuilder.priority = priority;
                // Only the priority differs from the request; name and extras are carried over.
                contextBuilder.extras = context.extras;
                events.addAll(store.loadEvents(database, contextBuilder.build(), size));
            }
        }
        // Keys are boxed Long ids from cursor.getLong, which match the long ids boxed in the
        // containsKey lookup below.
        HashMap metadataById = new HashMap();
        // For loaded ids 4, 7 and 9 the selection becomes "event_id IN (4,7,9)"; the comma is
        // skipped after the last id.
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            sb.append(events.get(i).id);
            if (i < events.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        // The column order fixes the indexes read below: 0 is the id, 1 the name and 2 the value.
        Cursor cursor = database.query(
                "event_metadata",
                new String[]{"event_id", "name", "value"},
                sb.toString(), null,
                null, null, null
        );
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                Set set = (Set) metadataById.get(eventId);
                if (set == null) {
                    set = new HashSet();
                    metadataById.put(eventId, set);
                }
                set.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            cursor.close();
        }
        // ListIterator.set replaces each event in place, so batch order is kept and events with no
        // metadata rows stay as loaded.
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            PersistedEvent event = (PersistedEvent) listIterator.next();
            long id = event.id;
            if (metadataById.containsKey(id)) {
                a0_2 recordBuilder = event.record.toBuilder();
                for (MetadataEntry entry : (Set<MetadataEntry>) metadataById.get(id)) {
                    recordBuilder.a(entry.name, entry.value);
                }
                // A new PersistedEvent is made with the same id and context, wrapping the rebuilt
                // record.
                listIterator.set(new PersistedEvent(id, event.context, recordBuilder.c()));
            }
        }
        return events;
    }

    @Override
    public Object resolve(FutureCompleter completer) {
        switch (mode) {
            case 5:
                {
                    Executor executor = (Executor) owner;
                    ForegroundRequest request = (ForegroundRequest) payload;
                    // The flag is shared by the listener built just below and by the task posted
                    // to the executor.
                    AtomicBoolean flag = new AtomicBoolean(false);
                    FlagSetter flagSetter = new FlagSetter(flag, 0);
                    ListenableResult future = completer.future;
                    // With no future on the completer, no listener is attached and the flag is
                    // only touched by the posted task.
                    if (future != null) {
                        // DirectExecutor runs the listener on whichever thread completes the
                        // future.
                        future.addListener(flagSetter, DirectExecutor.INSTANCE);
                    }
                    // Posted asynchronously, so resolve returns its value before the executor runs
                    // the task.
                    executor.execute(new androidx.fragment.app.d_2(flag, completer, request, 4));
                    return "setForegroundAsync";
                }
            default:
                {
                    Executor executor = (Executor) owner;
                    Callback callback = (Callback) payload;
                    AtomicBoolean flag = new AtomicBoolean(false);
                    // Same setup as the mode 5 branch, but with 1 as the FlagSetter argument and a
                    // Callback passed to the posted task.
                    FlagSetter flagSetter = new FlagSetter(flag, 1);
                    ListenableResult future = completer.future;
                    if (future != null) {
                        future.addListener(flagSetter, DirectExecutor.INSTANCE);
                    }
                    executor.execute(new androidx.fragment.app.d_2(flag, completer, callback, 5));
                    return Unit.INSTANCE;
                }
        }
    }

    @Override
    public Object execute() {
        switch (mode) {
            case 1:
                {
                    StoreWorker worker = (StoreWorker) owner;
                    Iterable<Long> ids = (Iterable) payload;
                    SqlEventStore store = (SqlEventStore) worker.store;
                    // Throws NullPointerException at this point if the worker's store is null.
                    store.getClass();
                    // With no ids the statement is skipped. Because ids is iterated here and again
                    // by toIdList, the payload must be an Iterable that can be iterated more than
                    // once.
                    if (ids.iterator().hasNext()) {
                        store.getDatabase().compileStatement("DELETE FROM events WHERE _id in " + SqlEventStore.toIdList(ids)).execute();
                    }
                    return null;
                }
            default:
                {
                    StoreWorker worker = (StoreWorker) owner;
                    // The payload must be a HashMap of String keys to Integer counts; a null count
                    // throws on unboxing before it can be recorded.
                    for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) payload).entrySet()) {
                        ((SqlEventStore) worker.metricsStore).recordDropped(((Integer) entry.getValue()).intValue(), DropReason.INVALID_PAYLOD, (String) entry.getKey());
                    }
                    return null;
                }
        }
    }
}

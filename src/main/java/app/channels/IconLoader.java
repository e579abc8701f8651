/*
 * Runs one of two coroutine bodies, chosen by kind. With kind 0 it walks a list of ServerVersion
 * entries, builds a .dat URL for the channel from each one, and launches a TaskContinuation per
 * entry on the context taken from the updater's lazy resource. With any other kind it downloads a
 * deflate-compressed channel icon, saves its bytes in the cache's icon directory, and hands a
 * decoded drawable to the target on the main dispatcher. create copies the captured objects into a
 * fresh instance and records the scope, and invoke runs that instance's invokeSuspend at once.
 */
package app.channels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import app.program.ChannelKey;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function2;
import app.imagecache.ImageCache;
import app.imagecache.ListImageTarget;
import app.imagecache.SetDrawableContinuation;
import kotlin.io.ByteStreamsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class IconLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    /**
     * Only create sets the scope. invokeSuspend casts it to CoroutineScope, so an instance run
     * without create has a null scope.
     */
    public Object scope;
    public final Object source;
    public final Object target;
    public final Object key;
    public final Object store;

    /**
     * The four objects are stored untyped and cast by kind. For kind 0 they are a List,
     * ProgramUpdater, ChannelKey and CalendarSyncManager; otherwise they are an ImageCache,
     * ListImageTarget, String and Context.
     */
    public IconLoader(Object source, Object target, Object key, Object store, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.source = source;
        this.target = target;
        this.key = key;
        this.store = store;
    }

    @Override 
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0: {
                IconLoader loader = new IconLoader((List) this.source, (ProgramUpdater) this.target, (ChannelKey) this.key, (CalendarSyncManager) this.store, continuation, 0);
                loader.scope = obj;
                return loader;
            }
            default: {
                IconLoader loader = new IconLoader((ImageCache) this.source, (ListImageTarget) this.target, (String) this.key, (Context) this.store, continuation, 1);
                loader.scope = obj;
                return loader;
            }
        }
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Both branches drop the value that invokeSuspend returns and return Unit.INSTANCE.
        switch (this.kind) {
            case 0:
                ((IconLoader) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            default:
                ((IconLoader) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }

    @Override 
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    // If obj is a failed Result, the failure is rethrown before any work starts.
                    ResultKt.throwOnFailure(obj);
                    CoroutineScope coroutineScope = (CoroutineScope) this.scope;
                    Iterator it = ((List) this.source).iterator();
                    while (it.hasNext()) {
                        ServerVersion serverVersion = (ServerVersion) it.next();
                        ProgramUpdater syncSource = (ProgramUpdater) this.target;
                        // Example: base B, week 12, version 3 and channel id 7 give
                        // B/12/v3/files/main/7.dat.
                        StringBuilder sb = new StringBuilder();
                        sb.append(syncSource.getBaseUrl());
                        sb.append("/");
                        sb.append(serverVersion.getWeek());
                        sb.append("/v");
                        sb.append(serverVersion.getVersion());
                        sb.append("/files/main/");
                        sb.append(((ChannelKey) this.key).getChannelId());
                        sb.append(".dat");
                        URL url = new URL(sb.toString());
                        ProgramUpdater dispatchSource = (ProgramUpdater) this.target;
                        ChannelKey channelKey = (ChannelKey) this.key;
                        CalendarSyncManager channelStore = (CalendarSyncManager) this.store;
                        // One launch per list entry, all in the captured scope, and the loop waits
                        // for none of them.
                        BuildersKt.launch(coroutineScope, (CoroutineContext) dispatchSource.getLazyResource().getValue(), CoroutineStart.DEFAULT, (Function2) new TaskContinuation(0, channelKey, url, serverVersion, channelStore));
                    }
                    return Unit.INSTANCE;
                default:
                    ResultKt.throwOnFailure(obj);
                    CoroutineScope iconScope = (CoroutineScope) this.scope;
                    ImageCache imageCache = (ImageCache) this.source;
                    // Example: remote URL R, icons version 4 and target key abc give
                    // R/icons_4/abc.png. The bytes are later saved under this.key, not under the
                    // target's key.
                    StringBuilder iconPath = new StringBuilder();
                    iconPath.append(imageCache.getRemoteUrl());
                    iconPath.append("/icons_");
                    iconPath.append(imageCache.getChannelsIconsVersion());
                    iconPath.append("/");
                    iconPath.append(((ListImageTarget) this.target).key);
                    iconPath.append(".png");
                    URL iconUrl = new URL(iconPath.toString());
                    byte[] bytes;
                    // nowrap true makes the Inflater read raw deflate data with no zlib header or
                    // checksum. end in the finally block releases its native memory whether
                    // reading worked or not.
                    Inflater inflater = new Inflater(true);
                    try {
                        InflaterInputStream inflaterInputStream = new InflaterInputStream(iconUrl.openStream(), inflater);
                        try {
                            bytes = ByteStreamsKt.readBytes(inflaterInputStream);
                        } catch (Throwable error) {
                            try {
                                throw error;
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(inflaterInputStream, error);
                                throw th;
                            }
                        }
                        try {
                            inflaterInputStream.close();
                        } catch (Exception ignored) {
                            // a failing close keeps the bytes already read
                        }
                    } catch (Exception unused) {
                        // Any Exception from opening or reading leaves bytes null, so nothing is
                        // saved or shown. Other Throwables propagate after inflater.end.
                        bytes = null;
                    } finally {
                        inflater.end();
                    }
                    if (bytes != null) {
                        ImageCache.Companion.writeFileBytes(imageCache, imageCache.channelIconsDir(), (String) this.key, bytes);
                        // isDone is checked before decoding and again after it, so a target that
                        // finished in the meantime gets no drawable. The bytes are cached either
                        // way.
                        if (!((ListImageTarget) this.target).isDone()) {
                            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (decodeByteArray != null && !((ListImageTarget) this.target).isDone()) {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(((Context) this.store).getResources(), decodeByteArray);
                                // The drawable reaches the target through SetDrawableContinuation
                                // launched on Dispatchers.Main.
                                BuildersKt.launch(iconScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new SetDrawableContinuation((ListImageTarget) this.target, bitmapDrawable, null, 1));
                            }
                        }
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Rethrows any Throwable unwrapped, including checked ones such as
            // MalformedURLException from new URL.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The generic cast is erased at run time, so thrown leaves unchanged while the compiler treats
     * it as unchecked. The return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

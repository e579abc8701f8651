/*
 * Reads a cached channel icon from disk and, on the main dispatcher, hands either the decoded
 * bitmap or a fallback request to a follow-up coroutine. create stores the coroutine scope, and
 * invokeSuspend builds the file name from prefix and the cache's icon version, reads it from the
 * channel icons directory and decodes it. A decoded bitmap goes with targetRef to an
 * ActionSuspendLambda, while missing bytes start a ChannelTaskLambda with targetRef, prefix and
 * source.
 */
package app.imagecache;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.channels.ActionSuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import app.details.ChannelTaskLambda;
import kotlinx.coroutines.CoroutineStart;

import kotlinx.coroutines.CoroutineDispatcher;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function2;

/**
 * Loads a cached icon from disk and hands it to the target.
 */
public final class LoadImageContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set by create from the first invoke argument; invokeSuspend casts it to CoroutineScope and
     * launches both follow-ups in it.
     */
    public Object scope;
    public final String prefix;
    public final ImageCache source;
    /**
     * Never dereferenced here, only handed on to the launched lambdas.
     */
    public final WeakReference targetRef;

    public LoadImageContinuation(String prefix, ImageCache source, WeakReference targetRef, Continuation continuation) {
        super(2, continuation);
        this.prefix = prefix;
        this.source = source;
        this.targetRef = targetRef;
    }

    @Override
    public Object invokeSuspend(Object result) {
        CoroutineScope scope = (CoroutineScope) this.scope;
        ResultKt.throwOnFailure(result);

        // Load icon from disk
        String iconFilename = prefix + "_" + source.getChannelsIconsVersion() + ".png";
        // For prefix "bbc" and icon version 3 the file read is "bbc_3.png".
        byte[] imageBytes = ImageCache.Companion.readFileBytes(source, source.channelIconsDir(), iconFilename);

        if (imageBytes != null) {
            // Decode bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // Bytes that fail to decode leave the target untouched and launch nothing.
            if (bitmap != null) {
                // reads the dispatcher holder before launching
                CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                // Hand the bitmap to the target
                BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (Function2) new ActionSuspendLambda(targetRef, bitmap, null, 17));
            }
        } else {
            // Nothing on disk: hand over to the fallback loader
            CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
            BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ChannelTaskLambda(targetRef, prefix, source, null, 5));
        }

        return Unit.INSTANCE;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        LoadImageContinuation loader = new LoadImageContinuation(prefix, source, targetRef, completion);
        loader.scope = value;
        return loader;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // Runs the body directly on the calling thread, which has no suspension points, so the
        // work is done before Unit is returned.
        LoadImageContinuation loader = (LoadImageContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        loader.invokeSuspend(unit);
        return unit;
    }
}

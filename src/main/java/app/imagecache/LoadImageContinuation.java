package app.imagecache;

import base.CoroutineUtils;
import base.Unit;

import jobs.CoroutineLauncher;
import jobs.CoroutineScope;
import jobs.DispatcherHolder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.channels.ActionSuspendLambda;
import app.context.Continuation;
import app.coroutines.SuspendLambdaImpl;
import app.details.ChannelTaskLambda;
import scope.ScopeDispatchers;

import dispatch.DispatcherType;

import java.lang.ref.WeakReference;

import functions.Function2;

/**
 * Loads a cached icon from disk and hands it to the target.
 */
public final class LoadImageContinuation extends SuspendLambdaImpl implements Function2 {
    /**
     * Set by create from the first argument and read as a CoroutineScope in invokeSuspend.
     */
    public Object scope;
    public final String prefix;
    public final ImageCache source;
    /**
     * Held weakly, so a pending load does not keep the target alive.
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
        CoroutineUtils.throwOnFailure(result);

        // Load icon from disk
        String iconFilename = prefix + "_" + source.iconsVersion + ".png";
        byte[] imageBytes = ImageCache.readFileBytes(source, source.channelIconsDir(), iconFilename);

        if (imageBytes != null) {
            // Decode bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // If the bytes do not decode, nothing is launched and the fallback loader is not tried
            // either.
            if (bitmap != null) {
                // reads the dispatcher holder before launching
                DispatcherType defaultDispatcher = DispatcherHolder.defaultDispatcher;
                // Hand the bitmap to the target
                CoroutineLauncher.launch(scope, ScopeDispatchers.main, null, new ActionSuspendLambda(targetRef, bitmap, null, 17), 2);
            }
        } else {
            // Nothing on disk: hand over to the fallback loader
            DispatcherType defaultDispatcher = DispatcherHolder.defaultDispatcher;
            // The fallback gets the same weak reference together with prefix and source.
            CoroutineLauncher.launch(scope, ScopeDispatchers.main, null, new ChannelTaskLambda(targetRef, prefix, source, null, 5), 2);
        }

        return Unit.INSTANCE;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        // The copy gets the same fields plus the scope passed in as value.
        LoadImageContinuation loader = new LoadImageContinuation(prefix, source, targetRef, completion);
        loader.scope = value;
        return loader;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // Runs the body at once with Unit and returns Unit.
        LoadImageContinuation loader = (LoadImageContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        loader.invokeSuspend(unit);
        return unit;
    }
}

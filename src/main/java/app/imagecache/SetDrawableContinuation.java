package app.imagecache;

import kotlin.ResultKt;
import kotlin.Unit;

import android.graphics.drawable.BitmapDrawable;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.zalnotix.tvguide.imagecache.ImageViewAsync;

import kotlin.jvm.functions.Function2;

/**
 * Sets the drawable on the target's view if the view is still alive.
 */
public final class SetDrawableContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    // variant selector; both variants behave the same
    public final int kind;
    /**
     * The view is fetched through target.imageRef when the body runs, not when this object is
     * built.
     */
    public final ListImageTarget target;
    public final BitmapDrawable drawable;
    
    public SetDrawableContinuation(ListImageTarget target, BitmapDrawable drawable, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.target = target;
        this.drawable = drawable;
    }
    
    @Override
    public Object invokeSuspend(Object result) {
        // A failed result is rethrown before the view is touched.
        ResultKt.throwOnFailure(result);
        
        ImageViewAsync v = (ImageViewAsync) target.imageRef.get();
        // The view may be gone by the time this runs. In that case nothing is set.
        if (v != null) {
            v.setImageDrawable(drawable);
        }
        return Unit.INSTANCE;
    }
    
    @Override
    public Continuation create(Object value, Continuation completion) {
        // Each call builds a fresh instance bound to completion. Kind 0 stays 0 and any other kind
        // becomes 1.
        switch (kind) {
            case 0:
                return new SetDrawableContinuation(target, drawable, completion, 0);
            default:
                return new SetDrawableContinuation(target, drawable, completion, 1);
        }
    }
    
    @Override
    public Object invoke(Object p1, Object p2) {
        // Runs the body at once with Unit and returns Unit, not the body's result.
        SetDrawableContinuation continuation = (SetDrawableContinuation) create(p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }
}

/*
 * Takes its role from the variant set by the constructor. Variants 0 and 1 are a builder and its
 * built copy, holding a Feature array, a flag and an int. Variants 2 and 3 coalesce settle
 * requests for a SideSheetBehavior or a BottomSheetBehavior. For the sheet variants,
 * scheduleSettle stores the latest requested state in value and posts the stored runnable on the
 * sheet view's animation timeline only while active is false, then sets active.
 */
package app.lifecycle;

import android.view.View;

import app.checks.Checks;
import app.view.ViewHelper;

import com.google.android.gms.common.Feature;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

public final class SheetSettleTask {

    public final int variant;

    public Object target;

    public Object extra;

    public boolean active;

    public int value;

    public SheetSettleTask() {
        variant = 0;
    }

    public SheetSettleTask(BottomSheetBehavior behavior) {
        variant = 3;
        this.target = behavior;
        extra = new androidx.core.widget.b_2(12, this);
    }

    public SheetSettleTask(SideSheetBehavior behavior) {
        variant = 2;
        this.target = behavior;
        extra = new androidx.fragment.app.u_2(12, this);
    }

    /**
     * active is true only when features is non-null and enabled is true; for example, null
     * features with enabled true gives false.
     */
    public SheetSettleTask(SheetSettleTask parent, Feature[] features, boolean enabled, int value) {
        variant = 1;
        this.extra = parent;
        this.target = features;
        active = features != null && enabled;
        this.value = value;
    }

    /**
     * The builder starts with active true and value 0.
     */
    public static SheetSettleTask create() {
        SheetSettleTask task = new SheetSettleTask();
        task.active = true;
        task.value = 0;
        return task;
    }

    public SheetSettleTask build() {
        // extra must be set to a RemoteCall before build, or build throws; the built copy keeps
        // this builder as its extra and takes its Feature array, flag and value.
        Checks.checkArgument("execute parameter required", (RemoteCall) extra != null);
        return new SheetSettleTask(this, (Feature[]) target, active, value);
    }

    public void scheduleSettle(int state) {
        switch (this.variant) {
            case 2:
                {
                    SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
                    Reference viewRef = sideSheetBehavior.q;
                    // If the view reference is missing or cleared, neither value nor the posting
                    // changes.
                    if (viewRef != null && viewRef.get() != null) {
                        // value is overwritten on every call, so two calls with 3 and then 4
                        // before the runnable runs give one post with value 4.
                        this.value = state;
                        // Post the settle runnable only once until it runs.
                        if (!active) {
                            View view = (View) sideSheetBehavior.q.get();
                            androidx.fragment.app.u_2 runnable = (androidx.fragment.app.u_2) this.extra;
                            WeakHashMap viewMap = ViewHelper.viewMap;
                            view.postOnAnimation(runnable);
                            active = true;
                        }
                    }
                    return;
                }
            default:
                {
                    BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
                    Reference viewRef = bottomSheetBehavior.V;
                    // The same coalescing applies to the bottom sheet's view reference.
                    if (viewRef != null && viewRef.get() != null) {
                        this.value = state;
                        if (!active) {
                            View view = (View) bottomSheetBehavior.V.get();
                            androidx.core.widget.b_2 runnable = (androidx.core.widget.b_2) this.extra;
                            WeakHashMap viewMap = ViewHelper.viewMap;
                            view.postOnAnimation(runnable);
                            active = true;
                        }
                    }
                    return;
                }
        }
    }
}

/*
 * Hides the action buttons as content scrolls down and brings them back on a clear upward scroll.
 * It accepts every vertical nested scroll, then leaves it to the layout's slideOut and
 * slideInIfAllowed to decide, by display mode, whether to move.
 */
package obvirel.TVGuide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class ActionButtonBehavior extends CoordinatorLayout.Behavior<ActionButtonsLayout> {

    public ActionButtonBehavior() {
        super();
    }

    public ActionButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, ActionButtonsLayout child, View target,
                               int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // A down-scroll the content consumed slides out unforced, so ALWAYS mode keeps the
        // buttons. A down-scroll left unconsumed forces them out in every mode. The -15 threshold
        // ignores jitter: dy -10 does nothing, while dy -20 brings them back.
        if (dyConsumed > 0) {
            child.slideOut(false);
        } else if (dyUnconsumed > 0) {
            child.slideOut(true);
        } else if (dyConsumed < -15 || dyUnconsumed < -15) {
            child.slideInIfAllowed();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, ActionButtonsLayout child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }
}

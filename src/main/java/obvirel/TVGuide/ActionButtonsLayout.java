/*
 * A LinearLayout of action buttons that slides a target view down by its own height and back up.
 * The slides are driven by ActionButtonBehavior on scroll and by a click on an opener view.
 * setDisplayMode must run before any slide, because it picks the target (the whole layout, or an
 * inner working layout) and sets up the opener. The animating flag, set by the animation
 * listeners, stops a second slide from starting mid-move. The target's visibility records whether
 * the buttons are shown.
 */
package obvirel.TVGuide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

@CoordinatorLayout.DefaultBehavior(ActionButtonBehavior.class)
public class ActionButtonsLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Only DEFAULT and ALWAYS slide back in on an upward scroll. Only ALWAYS ignores an unforced
     * slide-out. BY_FLAG comes back only through the opener click. NONE hides the layout outright.
     */
    public enum DisplayMode {
        DEFAULT,
        BY_FLAG,
        ALWAYS,
        NONE
    }

    private DisplayMode displayMode;
    private View targetView;
    /**
     * True from animation start to end; slideIn and slideOut do nothing while it is set.
     */
    private boolean animating = false;

    public ActionButtonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void slideIn() {
        if (!animating) {
            // INVISIBLE marks a slid-out target, so it moves up by the same height it moved down,
            // and the offsets cancel (for example +120 then -120). A VISIBLE or GONE target is
            // left where it is.
            if (targetView.getVisibility() == View.INVISIBLE) {
                animate()
                        .translationYBy(-targetView.getHeight())
                        .setDuration(200)
                        .setInterpolator(new FastOutSlowInInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                animating = true;
                                // Shown at the start so the buttons are seen while they rise.
                                targetView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animating = false;
                            }
                        })
                        .start();
            }
        }
    }

    public void slideOut(boolean force) {
        // force bypasses the ALWAYS guard; the behavior passes true when a scroll goes past the
        // content's end.
        if (displayMode != DisplayMode.ALWAYS || force) {
            if (!animating) {
                if (targetView.getVisibility() == View.VISIBLE) {
                    animate()
                            .translationYBy(targetView.getHeight())
                            .setDuration(200)
                            .setInterpolator(new FastOutSlowInInterpolator())
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    animating = true;
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    animating = false;
                                    // Hidden only after the move so the slide stays visible;
                                    // slideIn checks for exactly this INVISIBLE state.
                                    targetView.setVisibility(View.INVISIBLE);
                                }
                            })
                            .start();
                }
            }
        }
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        final View clickableView = findViewById(R.id.actionLayoutOpener);
        switch (displayMode) {
            case DEFAULT:
                targetView = this;
                if (clickableView != null) {
                    clickableView.setVisibility(GONE);
                }
                break;
            case BY_FLAG:
                // Only the inner working layout slides here, and the opener brings it back through
                // onClick.
                targetView = findViewById(R.id.actionButtonsWorkingLayout);
                clickableView.setOnClickListener(this);
                break;
            case ALWAYS:
                targetView = this;
                if (clickableView != null) {
                    clickableView.setVisibility(GONE);
                }
                break;
            case NONE:
                targetView = this;
                // The target is this layout, now GONE, so slideOut finds it not VISIBLE and does
                // nothing.
                setVisibility(GONE);
                if (clickableView != null) {
                    clickableView.setVisibility(GONE);
                }
                break;
        }
    }

    public void slideInIfAllowed() {
        if (displayMode == DisplayMode.DEFAULT || displayMode == DisplayMode.ALWAYS) {
            slideIn();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionLayoutOpener) {
            slideIn();
        }
    }
}

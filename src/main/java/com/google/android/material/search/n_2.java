/*
 * Per-frame update listener that animates the corner radius of the controller's clipping layout.
 * Each frame passes the start radius, the end radius and the animated fraction to l5.a_2.a, then
 * clips the layout to rectangle d with the result.
 */
package com.google.android.material.search;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.google.android.material.internal.ClippableRoundedCornerLayout;

public final class n_2 implements ValueAnimator.AnimatorUpdateListener {
    public final Rect d;
    public final float c;
    public final q_2 a;
    public final float b;

    public n_2(q_2 controller, float startRadius, float endRadius, Rect rect) {
        this.a = controller;
        this.b = startRadius;
        this.c = endRadius;
        this.d = rect;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        q_2 controller = this.a;
        controller.getClass();
        float animatedFraction = valueAnimator.getAnimatedFraction();
        float radius = l5.a_2.a(this.b, this.c, animatedFraction);
        ClippableRoundedCornerLayout clippableRoundedCornerLayout = controller.c;
        clippableRoundedCornerLayout.getClass();
        // The rectangle is read on every frame, so changes made to it during the animation take
        // effect at the next update.
        Rect rect = this.d;
        clippableRoundedCornerLayout.a(rect.left, rect.top, rect.right, rect.bottom, radius);
    }
}

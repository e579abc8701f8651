/*
 * Runnable that starts one of two controller animations. Mode 0 runs the set from d(true) with a
 * mode-0 p_2 listener. Any other mode runs the set from h(true) with a mode-2 p_2 listener.
 */
package com.google.android.material.search;

import android.animation.AnimatorSet;
import android.view.View;

public final class o_2 implements Runnable {
    public final int b;
    public final q_2 c;

    public o_2(q_2 controller, int i) {
        this.b = i;
        this.c = controller;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.b;
        q_2 controller = this.c;
        switch (i) {
            case 0:
                AnimatorSet showAnimator = controller.d(true);
                showAnimator.addListener(new p_2(controller, 0));
                showAnimator.start();
                return;
            default:
                View container = controller.c;
                // Shifts the container down by its full height before the animation starts; for
                // example, a 600 px tall container gets translationY 600.
                container.setTranslationY(container.getHeight());
                AnimatorSet hideAnimator = controller.h(true);
                hideAnimator.addListener(new p_2(controller, 2));
                hideAnimator.start();
                return;
        }
    }
}

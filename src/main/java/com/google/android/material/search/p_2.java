/*
 * Animation listener that keeps the SearchView's transition state and the container's visibility
 * in step with the controller's animations. Modes 0 and 2 end in SHOWN, calling j() first unless
 * h() is true. Mode 1 and any mode other than 0 to 2 make the container GONE and end in HIDDEN,
 * calling f() first unless h() is true. On start, those modes set HIDING and mode 2 sets SHOWING.
 * Mode 0 leaves the state alone and instead shows the container and makes the search bar's center
 * view transparent.
 */
package com.google.android.material.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class p_2 extends AnimatorListenerAdapter {
    public final int a;
    public final q_2 b;

    public p_2(q_2 controller, int i) {
        this.a = i;
        this.b = controller;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        int i = this.a;
        q_2 controller = this.b;
        switch (i) {
            case 0:
                if (!controller.a.h()) {
                    controller.a.j();
                }
                controller.a.setTransitionState(m_2.SHOWN);
                return;
            case 1:
                // Visibility 8 is View.GONE, and it is set before the state turns HIDDEN.
                controller.c.setVisibility(8);
                if (!controller.a.h()) {
                    controller.a.f();
                }
                controller.a.setTransitionState(m_2.HIDDEN);
                return;
            case 2:
                if (!controller.a.h()) {
                    controller.a.j();
                }
                controller.a.setTransitionState(m_2.SHOWN);
                return;
            default:
                controller.c.setVisibility(8);
                if (!controller.a.h()) {
                    controller.a.f();
                }
                controller.a.setTransitionState(m_2.HIDDEN);
                return;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        int i = this.a;
        q_2 controller = this.b;
        switch (i) {
            case 0:
                // Visibility 0 is View.VISIBLE.
                controller.c.setVisibility(0);
                SearchBar searchBar = controller.o;
                // getClass() throws NullPointerException if the search bar's W field is null,
                // before the center view is touched.
                searchBar.W.getClass();
                View centerView = searchBar.getCenterView();
                if (centerView != null) {
                    centerView.setAlpha(0.0f);
                    return;
                }
                return;
            case 1:
                controller.a.setTransitionState(m_2.HIDING);
                return;
            case 2:
                controller.c.setVisibility(0);
                controller.a.setTransitionState(m_2.SHOWING);
                return;
            default:
                controller.a.setTransitionState(m_2.HIDING);
                return;
        }
    }
}

/*
 * Ties touch-exploration and layout listeners to a view's attach and detach events for one of four
 * owner types, which the mode number b selects. Modes 0 and 1 register a touch-exploration
 * listener wrapping the owner's dispatcher on attach, and on detach they remove one wrapping that
 * same dispatcher. Every other mode acts only on detach. It unhooks the owner's global layout
 * listener and then this listener itself, so for those modes an instance serves one attach cycle.
 */
package com.google.android.material.search;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import java.util.WeakHashMap;

import app.channels.CallbackDispatcher;

import m.b0_2;

import m0.u0_2;

public final class a_2 implements View.OnAttachStateChangeListener {
    /**
     * Mode that selects the switch branch: 0 for a SearchBar, 1 for a text-field layout, 2 for an
     * m.e_2 popup, and any other value for a b0_2 popup.
     */
    public final int b;
    /**
     * Owner object, cast in each callback to the type that matches b; a mismatch between b and
     * this object's type throws ClassCastException.
     */
    public final Object c;

    public a_2(int i, Object obj) {
        this.b = i;
        this.c = obj;
    }

    private final void a(View view) {
    }

    private final void b(View view) {
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        int i = this.b;
        Object obj = this.c;
        switch (i) {
            case 0:
                SearchBar searchBar = (SearchBar) obj;
                AccessibilityManager accessibilityManager = searchBar.j0;
                CallbackDispatcher callbackDispatcher = searchBar.k0;
                accessibilityManager.addTouchExplorationStateChangeListener(new n0.b_2(callbackDispatcher));
                return;
            case 1:
                com.google.android.material.textfield.l_2 layout = (com.google.android.material.textfield.l_2) obj;
                AccessibilityManager accessibilityManager2 = layout.u;
                CallbackDispatcher callbackDispatcher2 = layout.v;
                // Either field may be null for this owner, and then attaching registers nothing.
                if (callbackDispatcher2 == null || accessibilityManager2 == null) {
                    return;
                }
                WeakHashMap weakHashMap = u0_2.a;
                // This checks the layout's own attach state, not that of the view passed in.
                if (layout.isAttachedToWindow()) {
                    accessibilityManager2.addTouchExplorationStateChangeListener(new n0.b_2(callbackDispatcher2));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        int i = this.b;
        Object obj = this.c;
        switch (i) {
            case 0:
                SearchBar searchBar = (SearchBar) obj;
                AccessibilityManager accessibilityManager = searchBar.j0;
                CallbackDispatcher callbackDispatcher = searchBar.k0;
                accessibilityManager.removeTouchExplorationStateChangeListener(new n0.b_2(callbackDispatcher));
                return;
            case 1:
                com.google.android.material.textfield.l_2 layout = (com.google.android.material.textfield.l_2) obj;
                CallbackDispatcher callbackDispatcher2 = layout.v;
                if (callbackDispatcher2 == null || layout.u == null) {
                    return;
                }
                layout.u.removeTouchExplorationStateChangeListener(new n0.b_2(callbackDispatcher2));
                return;
            case 2:
                m.e_2 popup = (m.e_2) obj;
                ViewTreeObserver viewTreeObserver = popup.y;
                if (viewTreeObserver != null) {
                    // A ViewTreeObserver that is no longer alive throws IllegalStateException on
                    // removal, so a stale one is first swapped for the view's current observer.
                    if (!viewTreeObserver.isAlive()) {
                        popup.y = view.getViewTreeObserver();
                    }
                    popup.y.removeGlobalOnLayoutListener(popup.j);
                }
                // Once it has unregistered itself, a later reattach of this view triggers no
                // further callbacks from this instance.
                view.removeOnAttachStateChangeListener(this);
                return;
            default:
                b0_2 menuPopup = (b0_2) obj;
                ViewTreeObserver viewTreeObserver2 = menuPopup.p;
                if (viewTreeObserver2 != null) {
                    if (!viewTreeObserver2.isAlive()) {
                        menuPopup.p = view.getViewTreeObserver();
                    }
                    menuPopup.p.removeGlobalOnLayoutListener(menuPopup.j);
                }
                view.removeOnAttachStateChangeListener(this);
                return;
        }
    }
}

/*
 * Runnable that performs one SearchView action chosen by b. Modes 0 and 1 give focus to or take it
 * from the text field k, then show or hide the soft keyboard. When the view's A flag is set they
 * try the insets controller first, and otherwise they fall back to InputMethodManager. Mode 2
 * calls l() and any other mode calls j().
 */
package com.google.android.material.search;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import m0.a2_2;
import m0.u0_2;

public final class e_2 implements Runnable {
    public final int b;
    public final SearchView c;

    public e_2(SearchView searchView, int i) {
        this.b = i;
        this.c = searchView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.b;
        SearchView searchView = this.c;
        switch (i) {
            case 0:
                View editText = searchView.k;
                if (editText.requestFocus()) {
                    // Accessibility event type 8 is TYPE_VIEW_FOCUSED, and it is sent only when
                    // the focus request succeeded.
                    editText.sendAccessibilityEvent(8);
                }
                if (searchView.A) {
                    a2_2 insetsController = u0_2.i(editText);
                    if (insetsController != null) {
                        // Returning here skips the InputMethodManager fallback, which runs when A
                        // is false or no controller is found.
                        insetsController.a.i0();
                        return;
                    }
                }
                // Flag 1 is SHOW_IMPLICIT.
                c0.b_2.b(editText.getContext(), InputMethodManager.class).showSoftInput(editText, 1);
                return;
            case 1:
                View editText2 = searchView.k;
                editText2.clearFocus();
                // Focus is handed to u, when present, after the field gives it up.
                View view = searchView.u;
                if (view != null) {
                    view.requestFocus();
                }
                if (searchView.A) {
                    a2_2 insetsController2 = u0_2.i(editText2);
                    if (insetsController2 != null) {
                        insetsController2.a.T();
                        return;
                    }
                }
                InputMethodManager inputMethodManager = c0.b_2.b(editText2.getContext(), InputMethodManager.class);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
                    return;
                }
                return;
            case 2:
                searchView.l();
                return;
            default:
                searchView.j();
                return;
        }
    }
}

/*
 * Applies window insets to a SearchView in two ways: as an h0 listener it pads the view's h field,
 * and as an s_2 listener it hands the insets to SearchView.e. Both return the insets unchanged.
 */
package com.google.android.material.search;

import android.view.View;

import com.google.android.material.internal.f0_2;
import com.google.android.material.internal.h0;
import com.google.android.material.internal.i0_2;

import m0.s_2;
import m0.x1_2;

public final class g implements h0, s_2 {
    public final SearchView b;

    public g(SearchView searchView) {
        this.b = searchView;
    }

    @Override // com.google.android.material.internal.h0
    public final x1_2 g(View view, x1_2 insets, i0_2 padding) {
        View paddedView = this.b.h;
        // Start and end padding trade places in right-to-left layouts.
        boolean isRtl = f0_2.l(paddedView);
        // Example: right-to-left with padding.a 8, padding.c 12 and insets.b() 0 gives a left
        // padding of 0 + 12 = 12.
        paddedView.setPadding(insets.b() + (isRtl ? padding.c : padding.a), padding.b, insets.c() + (isRtl ? padding.a : padding.c), padding.d);
        return insets;
    }

    @Override // m0.s_2
    public final x1_2 m(View view, x1_2 insets) {
        SearchView.e(this.b, insets);
        return insets;
    }
}

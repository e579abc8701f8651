/*
 * Holds a start offset, an end offset and one payload object, and serves two unrelated callback
 * interfaces with them. As a ke0.a_2 it forwards the payload (as a z9_2.a_2 listener), the offsets
 * and the event object to rr.h0. As an s_2 insets listener it treats the payload as margin layout
 * params.
 */
package com.google.android.material.search;

import android.view.View;
import android.view.ViewGroup;

import com.yandex.mobile.ads.impl.ke0;
import com.yandex.mobile.ads.impl.rr;
import com.yandex.mobile.ads.impl.z9_2;

import m0.s_2;
import m0.x1_2;

public final class f_2 implements s_2, ke0.a_2 {
    public final int c;
    public final int b;
    public final Object d;

    public f_2(int start, int end, Object obj) {
        this.d = obj;
        this.b = start;
        this.c = end;
    }

    @Override // com.yandex.mobile.ads.impl.ke0.a_2
    public void invoke(Object obj) {
        z9_2.a_2 listener = (z9_2.a_2) this.d;
        rr.h0(listener, this.b, this.c, (z9_2) obj);
    }

    @Override // m0.s_2
    public x1_2 m(View view, x1_2 insets) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.d;
        int start = this.b;
        int end = this.c;
        int ignored = SearchView.E;
        // Example: start 16 and insets.b() 24 give leftMargin 40; the margins are changed on the
        // params object without a layout request.
        marginLayoutParams.leftMargin = start + insets.b();
        marginLayoutParams.rightMargin = end + insets.c();
        return insets;
    }
}

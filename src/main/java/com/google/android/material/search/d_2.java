/*
 * Click listener whose mode b picks one action on the shared SearchView: mode 0 clears the text of
 * its k field and then calls j(), mode 1 calls l(), and any other value calls g().
 */
package com.google.android.material.search;

import android.view.View;

public final class d_2 implements View.OnClickListener {
    public final int b;
    public final SearchView c;

    public d_2(SearchView searchView, int i) {
        this.b = i;
        this.c = searchView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.b;
        SearchView searchView = this.c;
        switch (i) {
            case 0:
                searchView.k.setText("");
                searchView.j();
                return;
            case 1:
                int ignored = SearchView.E;
                searchView.l();
                return;
            default:
                int ignoredToo = SearchView.E;
                searchView.g();
                return;
        }
    }
}

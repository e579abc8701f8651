/*
 * Touch listener whose mode b picks the owner and the behaviour: mode 0 may hide the keyboard for
 * a SearchView, and modes 2 and 3 trigger reordering for a view holder. Modes 2 and 3 consume
 * every event, while the other modes return false.
 */
package com.google.android.material.search;

import android.view.MotionEvent;
import android.view.View;

import app.channellist.ReorderChannelViewHolder;
import app.channellist.SetEditViewHolder;


public final class i implements View.OnTouchListener {
    public final int b;
    public final Object c;

    public i(int i, Object obj) {
        this.b = i;
        this.c = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.b;
        Object obj = this.c;
        switch (i) {
            case 0:
                SearchView searchView = (SearchView) obj;
                // Focus is cleared and the keyboard hidden only in adjust-nothing soft input mode;
                // otherwise the touch is ignored here.
                if (searchView.isAdjustNothingSoftInputMode()) {
                    searchView.clearFocusAndHideKeyboard();
                    break;
                }
                break;
            case 2:
                ReorderChannelViewHolder reorderChannelViewHolder = (ReorderChannelViewHolder) obj;
                // Action 0 is ACTION_DOWN, so reorderClick fires on first contact and performClick
                // reports the touch as a click.
                if (motionEvent.getActionMasked() == 0) {
                    reorderChannelViewHolder.reorderClick.invoke(reorderChannelViewHolder);
                    view.performClick();
                }
                return true;
            case 3:
                SetEditViewHolder setEditViewHolder = (SetEditViewHolder) obj;
                if (motionEvent.getActionMasked() == 0) {
                    setEditViewHolder.reorderClick.invoke(setEditViewHolder);
                    view.performClick();
                }
                return true;
        }
        return false;
    }
}

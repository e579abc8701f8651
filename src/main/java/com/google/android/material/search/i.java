package com.google.android.material.search;

import android.view.MotionEvent;
import android.view.View;

import app.channellist.ReorderChannelViewHolder;
import app.channellist.SetEditViewHolder;

import com.yandex.div.core.tooltip.DivTooltipControllerKt;
import com.yandex.div.core.util.SafePopupWindow;

/**
 * Touch listener whose behaviour is chosen by b; c is cast accordingly.
 */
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
                int ignored = SearchView.E;
                // Case 0 falls through to return false, so the touch is never consumed.
                if (searchView.h()) {
                    searchView.f();
                    break;
                }
                break;
            case 1:
                com.google.android.material.textfield.h_2 delegate = (com.google.android.material.textfield.h_2) obj;
                // Action 1 is ACTION_UP.
                if (motionEvent.getAction() == 1) {
                    long elapsed = System.currentTimeMillis() - delegate.o;
                    // A gap over 300 ms, or a negative gap after a clock change, clears m before t
                    // runs.
                    if (elapsed < 0L || elapsed > 300L) {
                        delegate.m = false;
                    }
                    delegate.t();
                    // m stays true and the time is stamped, so an ACTION_UP within 300 ms reaches
                    // t with m still set.
                    delegate.m = true;
                    delegate.o = System.currentTimeMillis();
                    break;
                }
                break;
            case 2:
                ReorderChannelViewHolder reorderChannelViewHolder = (ReorderChannelViewHolder) obj;
                // 0 is ACTION_DOWN: reordering starts on press, and returning true consumes every
                // event of the gesture.
                if (motionEvent.getActionMasked() == 0) {
                    reorderChannelViewHolder.reorderClick.invoke(reorderChannelViewHolder);
                    // performClick keeps the touch visible to accessibility services.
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
            default:
                return DivTooltipControllerKt.a((SafePopupWindow) obj, view, motionEvent);
        }
        return false;
    }
}

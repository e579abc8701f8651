/*
 * Shows channel search results from the view model, switching between the result list and an
 * empty-state view. J0 subscribes to the search results under the lifecycle owner from v0(), T0
 * inflates the layout, and o1 turns off adapter edit mode and looks up emptyView. The observer
 * reads emptyView, so o1 must have run before a non-null list is delivered.
 */
package obvirel.TVGuide.f;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlinrt.BooleanRef;
import kotlinrt.Intrinsics;
import obvirel.TVGuide.R;
import ui.BaseFragment;

import java.util.List;

public final class ChannelsSearch extends BaseFragment {
    /**
     * Assigned in o1 and toggled by the search-results observer: 0 (VISIBLE) for an empty list, 4
     * (INVISIBLE) otherwise.
     */
    private View emptyView;

    @Override
    public void J0(Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        // A restored instance does not scroll to the top on the first delivered list
        BooleanRef skipScroll = new BooleanRef();
        // True only for a restored fragment, so the first list after restore keeps the current
        // scroll position.
        skipScroll.element = savedInstanceState != null;
        getViewModel().getSearchResults().i(v0(), list -> {
            // A null list hides R1() entirely (8 is GONE) and leaves skipScroll unchanged.
            if (list == null) {
                R1().setVisibility(8);
            } else {
                // Computed before setChannels replaces the items. For example, with 5 shown and 3
                // new results, and not the first restored delivery, the list scrolls to the top.
                boolean scrollTop = (getChannelsAdapter().getItems().size() != list.size()) && !skipScroll.element;
                setChannels(list);
                R1().setVisibility(0);
                // An empty result shows the empty view and never scrolls.
                if (!(!list.isEmpty())) {
                    emptyView.setVisibility(0);
                } else {
                    if (scrollTop) {
                        RecyclerView srv = getChannelsAdapter().getRecyclerView();
                        if (srv != null) srv.v1(0);
                    }
                    emptyView.setVisibility(4);
                }
                // Cleared after the first non-null list, so later size changes scroll normally.
                skipScroll.element = false;
            }
        });
    }

    @Override
    public View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.g(inflater, "inflater");
        return inflater.inflate(R.layout.channels_fragment_search_2, container, false);
    }

    @Override
    public void o1(View view, Bundle savedInstanceState) {
        Intrinsics.g(view, "view");
        super.o1(view, savedInstanceState);
        getChannelsAdapter().setEditMode(false);
        View findViewById = view.findViewById(R.id.emptyView);
        Intrinsics.f(findViewById, "view.findViewById<TextView>(R.id.emptyView)");
        emptyView = findViewById;
    }
}

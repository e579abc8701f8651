package com.google.android.material.search;

/**
 * Callback that receives a SearchView together with its previous and new transition states.
 */
public interface l_2 {
    void a(SearchView searchView, SearchView.TransitionState previousState, SearchView.TransitionState newState);
}

package com.google.android.material.search;

public interface l_2 {
    /**
     * Receives the state being left and the state being entered.
     */
    void a(SearchView searchView, m_2 previousState, m_2 newState);
}

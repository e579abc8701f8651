/*
 * Activity that lazily obtains a billing view model and, in onCreate, subscribes to its state with
 * a callback bound to this activity; the constructor passes 0 to the superclass and registers its
 * helpers before any lifecycle method runs.
 */
package ru.rustore.sdk.billingclient.presentation;

import android.os.Bundle;

import androidx.appcompat.app.q_2;
import androidx.appcompat.app.r_2;
import androidx.appcompat.app.s_2;
import androidx.lifecycle.o_2;

import callback.IndexedCallback;

import factory.IndexedInitializer;

import lazy.LazyValue;

import util.LazyFactory;

import viewmodel.BillingClientViewModel;

/**
 * RuStore billing activity that observes the billing client view model's state.
 */
public final class RuStoreBillingClientActivity extends s_2 {

	public static final int DEFAULT_STATE = 0;

	/**
	 * Resolved only through getValue, first called in onCreate.
	 */
	public final LazyValue viewModel = LazyFactory.create(new IndexedInitializer(2, this));

	public RuStoreBillingClientActivity() {
		super(0);
		// Registers the appcompat saved-state provider and its listener
		f.b.c("androidx:appcompat", new q_2(this));
		m(new r_2(this));
	}
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read after super.onCreate, so the superclass setup has already run.
        BillingClientViewModel viewModel = (BillingClientViewModel) this.viewModel.getValue();

        // Observer wraps IndexedCallback index 20 bound to this activity, and is registered with
        // the activity as first argument.
        viewModel.state.e(this, new o_2(1, new IndexedCallback(20, this)));
    }
}

/*
 * Builds a view model that merges the stored settings data, seen through two different mappings,
 * with the purchase and error event streams into one combined flow. The constructor takes its
 * scope from TVGuideApplication and passes that same scope to a BillingRepository. The lifecycle
 * callback a later starts an OnCreateBlock in that scope.
 */
package com.zalnotix.tvguide.billing;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.l_2;
import androidx.lifecycle.u0_2;

import billingdata.BillingRepository;
import billingdata.CombineTransform;
import billingdata.OnCreateBlock;

import com.zalnotix.tvguide.TVGuideApplication;

import flowcombine.CombinedFlow;

import flows.MappedFlow;

import i9.z_2;

import l9.g0_2;
import l9.g_2;
import l9.h0_2;

import settings.SettingsStore;

public final class BillingViewModel extends AndroidViewModel implements l_2 {
    public final z_2 scope;
    public final BillingRepository billingClient;

    public final CombinedFlow combinedState;
    public final u0_2 mutableState = new u0_2(0);
    /**
     * Both fields point to one object, so changes made through mutableState are visible through
     * state.
     */
    public final u0_2 state = mutableState;

    public final g0_2 purchaseEvents = h0_2.b(0, null, 7);
    public final g0_2 errorEvents = h0_2.b(0, null, 7);

    public BillingViewModel(Application app) {
        super(app);

        g_2 purchases = SettingsStore.dataStore(app).getData();
        // Two differently mapped views of the stored data
        MappedFlow firstMapped = new MappedFlow(purchases, 1);
        MappedFlow secondMapped = new MappedFlow(purchases, 2);

        // The cast requires app to be a TVGuideApplication; any other Application throws a
        // ClassCastException here.
        scope = (z_2) ((TVGuideApplication) app).applicationScope.getValue();
        // This has to come after scope is assigned, because the repository receives it.
        billingClient = new BillingRepository(app, scope);

        // The count of 4 given to CombinedFlow below matches the four entries in this array.
        g_2[] stateFlows = {firstMapped, secondMapped, purchaseEvents, errorEvents};

        // Combines the four flows above through the transform into one state flow
        combinedState = new CombinedFlow(stateFlows, 4, new CombineTransform(5, null));
    }

    @Override
    public void a(androidx.lifecycle.h0_2 owner) {
        OnCreateBlock block = new OnCreateBlock(this, null);
        // Starts the block in the same scope that billingClient was given.
        d.b_2.d0(scope, null, 0, block, 3);
    }
}

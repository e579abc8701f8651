/*
 * Shows a searchable list of repeat programs, backed by a RepeatProgramsViewModel that is created
 * lazily through producers sharing one lazily resolved owner. When the view is created, the
 * fragment copies a search name from its parent's arguments and the shared view model's current
 * program list into that view model. Program clicks go to a ProgramHostFragment two levels up, and
 * clearing the search refreshes the view model with null.
 */
package com.zalnotix.tvguide.bookmarks;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i1_2;
import androidx.lifecycle.ViewModelLazy;

import checks.Intrinsics;

import host.ProgramHostFragment;

import java.util.List;

import lazy.Lazy;
import lazy.LazyThreadSafetyMode;

import model.Program;

import producers.StoreOwnerProducer;

import programs.CreationExtrasProducer;
import programs.ProgramListFragment;
import programs.ProgramListViewModel;
import programs.RepeatProgramsViewModel;
import programs.ViewModelFactoryProducer;
import programs.ViewModelStoreProducer;

import reflection.Reflection;

public final class RepeatPrograms extends ProgramListFragment {
    /**
     * Every override reads this through getValue and casts the result to RepeatProgramsViewModel.
     */
    public final ViewModelLazy viewModel;

    public RepeatPrograms() {
        i1_2 ownerProducer = new i1_2(8, this);
        // The store, extras and factory producers below all receive this same owner.
        Lazy lazyOwner = util.Lazies.create(LazyThreadSafetyMode.NONE, new StoreOwnerProducer(4, ownerProducer));
        this.viewModel = com.bumptech.glide.d_2.D(this, Reflection.getOrCreateKotlinClass(RepeatProgramsViewModel.class),
                new ViewModelStoreProducer(lazyOwner, 3), new CreationExtrasProducer(lazyOwner, 3),
                new ViewModelFactoryProducer(this, lazyOwner, 3));
    }

    @Override
    public final ProgramListViewModel getViewModel() {
        return (RepeatProgramsViewModel) viewModel.getValue();
    }

    @Override
    public final boolean isSearchable() {
        return true;
    }

    @Override
    public final void onSearchCleared() {
        ((RepeatProgramsViewModel) viewModel.getValue()).refresh(null);
    }

    @Override
    public final void onProgramClicked(Program prog) {
        ProgramHostFragment ref;
        Intrinsics.checkNotNullParameter(prog, "prog");
        // Only the grandparent is checked, so the click is silently dropped if either ancestor is
        // missing or the grandparent is not a ProgramHostFragment.
        Fragment parent = this.mParentFragment;
        Fragment grandParent = null;
        if (parent != null) {
            grandParent = parent.mParentFragment;
        }
        if (grandParent instanceof ProgramHostFragment) {
            ref = (ProgramHostFragment) grandParent;
        } else {
            ref = null;
        }
        if (ref != null) {
            ref.openProgram(prog);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // This stays null when there is no parent or the parent has no arguments, so the view
        // model's nameForSearch can be null.
        String string = null;
        super.onViewCreated(view, bundle);
        // The search name comes from the parent fragment's arguments
        Fragment parent = this.mParentFragment;
        if (parent != null) {
            Bundle bundle2 = parent.mArguments;
            if (bundle2 != null) {
                string = bundle2.getString("nameForSearch");
            }
        }
        RepeatProgramsViewModel repeatViewModel = (RepeatProgramsViewModel) viewModel.getValue();
        repeatViewModel.nameForSearch = string;
        // The shared list's current value is read once, with an unchecked cast to List.
        repeatViewModel.programs = (List) getSharedViewModel().programList.d();
    }
}

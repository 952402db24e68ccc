/*
 * Wraps an inflated preferences list whose root view is itself a PreferencesRecyclerView, so the
 * binding looks up no children and both the root and the recyclerView field point to that one
 * view.
 */
package com.zenrolio.foundation.android.userinteraction.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.zenrolio.foundation.android.userinteraction.preference.PreferencesRecyclerView;

public final class RedistPreferenceRecyclerViewBinding implements ViewBinding {

    @NonNull
    public final PreferencesRecyclerView recyclerView;

    @NonNull
    private final PreferencesRecyclerView rootView;

    private RedistPreferenceRecyclerViewBinding(@NonNull PreferencesRecyclerView preferencesRecyclerView, @NonNull PreferencesRecyclerView preferencesRecyclerView2) {
        this.rootView = preferencesRecyclerView;
        this.recyclerView = preferencesRecyclerView2;
    }

    @NonNull
    @Override
    public PreferencesRecyclerView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RedistPreferenceRecyclerViewBinding bind(@NonNull View view) {
        // A null root throws NullPointerException with the message rootView; a non-null root of
        // another type fails the cast with ClassCastException.
        if (view != null) {
            PreferencesRecyclerView preferencesRecyclerView = (PreferencesRecyclerView) view;
            return new RedistPreferenceRecyclerViewBinding(preferencesRecyclerView, preferencesRecyclerView);
        }
        throw new NullPointerException("rootView");
    }
}

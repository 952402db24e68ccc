/*
 * Typed access to the paywall layout's six child views and its ConstraintLayout root. bind looks
 * each id up in turn, throws naming the first that is missing, then casts the found views into one
 * holder.
 */
package com.zenrolio.foundation.android.userinteraction.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrolio.foundation.android.userinteraction.R;

/**
 * Binding of layout activity_purchase (the paywall).
 */
public final class ActivityPurchaseBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button buy;

    @NonNull
    public final Button close;

    @NonNull
    public final FrameLayout closeButtonContainer;

    @NonNull
    public final ImageView image;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final TextView price;

    private ActivityPurchaseBinding(@NonNull ConstraintLayout rootView, @NonNull Button buy, @NonNull Button close,
            @NonNull FrameLayout closeButtonContainer, @NonNull ImageView image, @NonNull RecyclerView list,
            @NonNull TextView price) {
        this.rootView = rootView;
        this.buy = buy;
        this.close = close;
        this.closeButtonContainer = closeButtonContainer;
        this.image = image;
        this.list = list;
        this.price = price;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityPurchaseBinding bind(@NonNull View view) {
        // Order matters: each index here is the slot the constructor call below reads, so buy is
        // views[0] and price views[5].
        int[] ids = {R.id.buy, R.id.close, R.id.close_button_container, R.id.image, R.id.list, R.id.price};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(view, ids[i]);
            // Stops at the first missing view, so only that one is named even if others are
            // missing too.
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(ids[i])));
            }
        }
        // Each cast must match the view type in the layout; a mismatch throws ClassCastException,
        // as does a root that is not a ConstraintLayout.
        return new ActivityPurchaseBinding((ConstraintLayout) view, (Button) views[0], (Button) views[1],
                (FrameLayout) views[2], (ImageView) views[3], (RecyclerView) views[4], (TextView) views[5]);
    }
}

/*
 * Binds an inflated purchase-feature item whose root is a ConstraintLayout, finding an icon, a
 * title and a summary child by resource id. bind takes the root view and returns a binding whose
 * public fields give typed access to those three children, or throws if any of them is absent.
 */
package com.zenrolio.foundation.android.userinteraction.databinding;

import resources.ResourceIds;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemPurchaseFeatureBinding implements ViewBinding {

    @NonNull
    public final ImageView icon;

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView summary;

    @NonNull
    public final TextView title;

    private ItemPurchaseFeatureBinding(@NonNull ConstraintLayout constraintLayout, @NonNull ImageView imageView, @NonNull TextView textView, @NonNull TextView textView2) {
        this.rootView = constraintLayout;
        this.icon = imageView;
        this.title = textView;
        this.summary = textView2;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemPurchaseFeatureBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so when a child is missing the thrown message names
        // the first id not found; for example, if the icon and title exist but the summary does
        // not, id still holds ResourceIds.summary when the exception is built.
        int id = ResourceIds.icon;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = ResourceIds.title;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = ResourceIds.summary;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView2 != null) {
                    // The root is cast only after all three children are found, so a root that is
                    // not a ConstraintLayout fails with ClassCastException.
                    return new ItemPurchaseFeatureBinding((ConstraintLayout) view, imageView, textView, textView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}

/*
 * Typed access to the feedback activity's views: bind looks up each required child by id, throws
 * naming the first one missing, and otherwise wraps the root and children in one holder.
 */
package com.zenrolio.foundation.android.userinteraction.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrolio.foundation.android.components.RedistButton;
import com.zenrolio.foundation.android.userinteraction.R;

/**
 * Binding for activity_feedback: a toolbar and the primary button under a LinearLayout root.
 */
public final class ActivityFeedbackBinding implements ViewBinding {

    @NonNull
    public final RedistButton button;

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialToolbar toolbar;

    private ActivityFeedbackBinding(@NonNull LinearLayout linearLayout, @NonNull RedistButton redistButton, @NonNull MaterialToolbar materialToolbar) {
        this.rootView = linearLayout;
        this.button = redistButton;
        this.toolbar = materialToolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityFeedbackBinding bind(@NonNull View view) {
        // id is reassigned before each lookup, so the exception below names the view that was not
        // found.
        int id = R.id.button;
        RedistButton redistButton = (RedistButton) ViewBindings.findChildViewById(view, id);
        if (redistButton != null) {
            id = R.id.toolbar;
            MaterialToolbar materialToolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, id);
            if (materialToolbar != null) {
                // Assumes the bound view is the layout's LinearLayout root; any other type throws
                // ClassCastException.
                return new ActivityFeedbackBinding((LinearLayout) view, redistButton, materialToolbar);
            }
        }
        // Reached only when a lookup returned null; getResourceName gives the id's
        // package:type/name form.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}

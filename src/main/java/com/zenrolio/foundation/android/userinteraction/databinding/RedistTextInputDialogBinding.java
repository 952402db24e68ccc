/*
 * Binds a text input dialog layout whose root is a FrameLayout holding an EditText, found by the
 * input resource id and exposed as the input field.
 */
package com.zenrolio.foundation.android.userinteraction.databinding;

import resources.ResourceIds;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RedistTextInputDialogBinding implements ViewBinding {

    @NonNull
    public final EditText input;

    @NonNull
    private final FrameLayout rootView;

    private RedistTextInputDialogBinding(@NonNull FrameLayout frameLayout, @NonNull EditText editText) {
        this.rootView = frameLayout;
        this.input = editText;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RedistTextInputDialogBinding bind(@NonNull View view) {
        int id = ResourceIds.input;
        // findChildViewById searches below the given root; when no child with this id exists, bind
        // throws with the id's resource name instead of returning a partial binding.
        EditText editText = (EditText) ViewBindings.findChildViewById(view, id);
        if (editText != null) {
            return new RedistTextInputDialogBinding((FrameLayout) view, editText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}

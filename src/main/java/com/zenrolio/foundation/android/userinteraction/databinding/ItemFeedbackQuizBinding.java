/*
 * Wraps an inflated feedback quiz item whose root view is itself a RadioButtonRedist, so the
 * binding exposes that one view both as its root and as the radioButton field.
 */
package com.zenrolio.foundation.android.userinteraction.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.zenrolio.foundation.android.userinteraction.component.RadioButtonRedist;

public final class ItemFeedbackQuizBinding implements ViewBinding {

    @NonNull
    public final RadioButtonRedist radioButton;

    @NonNull
    private final RadioButtonRedist rootView;

    private ItemFeedbackQuizBinding(@NonNull RadioButtonRedist radioButtonRedist, @NonNull RadioButtonRedist radioButtonRedist2) {
        this.rootView = radioButtonRedist;
        this.radioButton = radioButtonRedist2;
    }

    @NonNull
    @Override
    public RadioButtonRedist getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemFeedbackQuizBinding bind(@NonNull View view) {
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // The cast throws ClassCastException when the root is any other view type; the same
        // instance is passed twice, so radioButton and getRoot() refer to one object.
        RadioButtonRedist radioButtonRedist = (RadioButtonRedist) view;
        return new ItemFeedbackQuizBinding(radioButtonRedist, radioButtonRedist);
    }
}

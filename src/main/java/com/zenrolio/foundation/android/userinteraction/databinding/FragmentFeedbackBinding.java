/*
 * Typed access to the feedback fragment's question list, title and text field under a LinearLayout
 * root. bind checks the three ids in that order and builds the holder only when all are found.
 */
package com.zenrolio.foundation.android.userinteraction.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrolio.foundation.android.userinteraction.R;

/**
 * Binding for fragment_feedback: a title, the question list and the text field.
 */
public final class FragmentFeedbackBinding implements ViewBinding {

    @NonNull
    public final RecyclerView questionsList;

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final EditText userFeedback;

    private FragmentFeedbackBinding(@NonNull LinearLayout linearLayout, @NonNull RecyclerView recyclerView, @NonNull TextView textView, @NonNull EditText editText) {
        this.rootView = linearLayout;
        this.questionsList = recyclerView;
        this.title = textView;
        this.userFeedback = editText;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentFeedbackBinding bind(@NonNull View view) {
        // id always holds the id of the latest lookup, so the exception below names the first view
        // that came back null.
        int id = R.id.questions_list;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
        if (recyclerView != null) {
            id = R.id.title;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = R.id.user_feedback;
                EditText editText = (EditText) ViewBindings.findChildViewById(view, id);
                if (editText != null) {
                    // Reached only with all three views present; the root must be a LinearLayout
                    // or the cast throws.
                    return new FragmentFeedbackBinding((LinearLayout) view, recyclerView, textView, editText);
                }
            }
        }
        // E.g. if the title is missing, id is R.id.title here and the lookup of user_feedback
        // never runs.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}

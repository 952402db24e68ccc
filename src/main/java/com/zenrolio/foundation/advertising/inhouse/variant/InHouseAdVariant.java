/*
 * Base for in-house ad variants: keeps the activity, a context that defaults to the activity when
 * none is given, and the dark-theme flag, and declares the view factory and the onClick and onShow
 * hooks that each variant implements.
 */
package com.zenrolio.foundation.advertising.inhouse.variant;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import views.ThemeableView;

public abstract class InHouseAdVariant {
    @NonNull
    protected final Activity activity;

    @NonNull
    protected final Context context;

    protected final boolean isDarkTheme;

    public InHouseAdVariant(@NonNull Activity activity, Context context, boolean isDarkTheme) {
        this.activity = activity;
        this.context = (context == null) ? activity : context;
        this.isDarkTheme = isDarkTheme;
    }

    @NonNull
    public abstract ThemeableView createInHouseView(ViewGroup parent, final View.OnClickListener listener);

    public abstract void onClick();

    public abstract void onShow();
}

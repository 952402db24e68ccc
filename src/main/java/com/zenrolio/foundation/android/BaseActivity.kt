/*
 * Base activity that can wrap its context through LocaleHelper and turns on edge-to-edge with
 * transparent system bars before super.onCreate. It forwards legacy activity results to the
 * PurchaseManager singleton and sends every startActivity, startActivities and
 * startActivityForResult overload through IntentGuard. When the guard rejects, the call returns
 * without launching anything and without an error. Subclasses change this behavior by overriding
 * isNightMode, isLocaleWrapEnabled or applyEdgeToEdge.
 */
package com.zenrolio.foundation.android

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import app.billing.PurchaseManager
import locale.LocaleHelper

abstract class BaseActivity : AppCompatActivity {
    constructor() : super()

    constructor(layoutResId: Int) : super(layoutResId)

    /**
     * Every later resource lookup by the activity goes through whichever context is passed up
     * here.
     */
    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(
            if (isLocaleWrapEnabled) {
                LocaleHelper.wrap(context)
            } else {
                context
            },
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // The result also goes to PurchaseManager, so billing flows started from any subclass
        // receive it.
        super.onActivityResult(requestCode, resultCode, data)

        PurchaseManager
            .getInstance()
            .onActivityResult(
                requestCode,
                resultCode,
                data,
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the window is set up before a layout given to the
        // layoutResId constructor is inflated there.
        applyEdgeToEdge()

        super.onCreate(savedInstanceState)
    }

    protected open fun applyEdgeToEdge() {
        // Both bars use the same style: dark keeps the bar icons light over the transparent bars,
        // and light keeps them dark.
        val style =
            if (isNightMode) {
                SystemBarStyle.dark(Color.TRANSPARENT)
            } else {
                SystemBarStyle.light(
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                )
            }

        enableEdgeToEdge(
            statusBarStyle = style,
            navigationBarStyle = style,
        )
    }

    override fun startActivities(intents: Array<Intent>) {
        // allowAll has to approve the whole batch; when it does not, none of the intents is
        // started.
        if (IntentGuard.getInstance().allowAll(*intents)) {
            super.startActivities(intents)
        }
    }

    override fun startActivities(
        intents: Array<Intent>,
        @Suppress("AndroidLintUnsafeIntentLaunch") options: Bundle?,
    ) {
        if (IntentGuard.getInstance().allowAll(*intents)) {
            super.startActivities(intents, options)
        }
    }

    override fun startActivity(intent: Intent) {
        // A rejected intent is dropped with no feedback to the caller.
        if (IntentGuard.getInstance().allow(intent)) {
            super.startActivity(intent)
        }
    }

    override fun startActivity(
        @Suppress("AndroidLintUnsafeIntentLaunch") intent: Intent,
        options: Bundle?,
    ) {
        if (IntentGuard.getInstance().allow(intent)) {
            super.startActivity(intent, options)
        }
    }

    override fun startActivityForResult(
        intent: Intent,
        requestCode: Int,
    ) {
        if (IntentGuard.getInstance().allow(intent)) {
            super.startActivityForResult(intent, requestCode)
        }
    }

    override fun startActivityForResult(
        @Suppress("AndroidLintUnsafeIntentLaunch") intent: Intent,
        requestCode: Int,
        options: Bundle?,
    ) {
        if (IntentGuard.getInstance().allow(intent)) {
            super.startActivityForResult(intent, requestCode, options)
        }
    }

    protected open val isNightMode: Boolean
        get() {
            // Keeps only the night bits of the current configuration's uiMode, ignoring the UI
            // mode type bits.
            val currentNightMode =
                resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            return currentNightMode ==
                Configuration.UI_MODE_NIGHT_YES
        }

    protected open val isLocaleWrapEnabled: Boolean
        get() = true
}

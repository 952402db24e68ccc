/*
 * Shows a purchase screen for one product, described by a PurchaseConfig read from the launching
 * intent, and reports back whether the product was bought. PurchaseContract builds the intent and
 * parses the result. When no config is passed, it takes one from the application delegate.
 * onCreate applies night mode and theme, builds the views, and registers a status listener with
 * PurchaseManager. The buy button starts the purchase flow, and the listener's callbacks show the
 * price, log failures or close the screen. Each call to finish writes the purchased flag and
 * placement into an OK result.
 */
package com.zenrolio.foundation.android.userinteraction.purchase

import analytics.events.CustomEvent
import analytics.events.DurationBuckets
import analytics.events.EventParam.ofString
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.IntentCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import app.billing.PurchaseManager
import viewbinding.ActivityViewBinder
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.userinteraction.databinding.ActivityPurchaseBinding
import viewbinding.viewBinding
import dialogs.NoInternetDialog
import window.metrics.createWindowMetrics
import util.errors.Errors
import interaction.ClickFeedback
import logging.sendEvent
import inapppurchase.ProductPriceInfo
import billing.ProductInfo
import inapp.PurchaseError
import inapp.StatusUpdater
import purchase.ui.PurchaseFeature
import purchase.ui.PurchaseFeatureAdapter
import paywall.PurchaseCompletedEvent
import screen.ScreenAspectRatio
import screen.compareTo
import analytics.events.PurchaseEvents
import com.zenrolio.foundation.android.userinteraction.R
import interaction.InteractionEvents
import ui.padding.InitialPadding
import padding.ViewPadding
import java.util.Calendar

public class PurchaseActivity : BaseActivity(
    R.layout.activity_purchase
) {
    /**
     * Bound to the first child of the content frame, because ContentViewFinder treats -1 as
     * meaning no explicit id.
     */
    private val binding: ActivityPurchaseBinding by viewBinding(
        this,
        BindingFunction(ActivityViewBinder(ActivityPurchaseBinding::class.java, ContentViewFinder(-1, this)))
    )

    /**
     * Lazy, so it is first read from the intent during onCreate. A missing extra throws
     * IllegalStateException rather than giving null.
     */
    private val config: PurchaseConfig by lazy {
        checkNotNull(IntentCompat.getParcelableExtra(intent, KEY_CONFIG, PurchaseConfig::class.java)) {
            "Intent does not contain a parcelable value with the key: $KEY_CONFIG."
        }
    }

    private val clickFeedback = ClickFeedback()

    /**
     * Taken when the activity object is constructed, so the buy click measures time from
     * construction.
     */
    private var openTimeMillis = Calendar.getInstance().timeInMillis

    /**
     * Stays false unless the purchase listener reports success. finish copies this value into the
     * result.
     */
    private var purchased = false

    private fun applyNightMode() {
        delegate.setLocalNightMode(
            if (config.isDarkTheme) {
                AppCompatDelegate.MODE_NIGHT_YES
            } else {
                AppCompatDelegate.MODE_NIGHT_NO
            }
        )
    }

    /**
     * The flag must be set before finish, because finish copies it into the result intent.
     */
    private fun onPurchased() {
        InteractionEvents.post(PurchaseCompletedEvent(config.placement))

        purchased = true
        finish()
    }

    private fun setupViews() {
        ViewPadding.applyInsets(binding.closeButtonContainer, ::applyTopInsets)

        binding.close.setOnClickListener(::onCloseClick)
        binding.buy.setOnClickListener(::onPurchaseClick)

        val screenMetrics = createWindowMetrics()
        // Below a 600dp smallest width, the image's share of the parent height depends on the
        // aspect ratio. At or above ScreenAspectRatio.ratio2_1 it gets 0.3. At or above ratio16_9
        // it gets 0.25, and anything else gets 0.2. Wider layouts use a fixed 0.33.
        if (screenMetrics.smallestWidthInDp < 600) {
            binding.image.updateLayoutParams<ConstraintLayout.LayoutParams> {
                val minHeightFraction = run {
                    val ar = screenMetrics.aspectRatio
                    when {
                        ar >= ScreenAspectRatio.ratio2_1 -> 0.3f
                        ar >= ScreenAspectRatio.ratio16_9 -> 0.25f
                        else -> 0.2f
                    }
                }
                matchConstraintPercentHeight = minHeightFraction
            }
        } else {
            binding.image.updateLayoutParams<ConstraintLayout.LayoutParams> {
                matchConstraintPercentHeight = 0.33f
            }
        }

        val featureItem = PurchaseFeature(
            title = getString(R.string.purchase_feature_title),
            summary = getString(R.string.purchase_feature_summary)
        )

        val configFeatureItem = PurchaseFeature(
            title = config.featureTitle,
            summary = config.featureSummary
        )

        // A blank supportSummary falls back to the default string, formatted with the app name
        // resource.
        val supportItem = PurchaseFeature(
            title = getString(R.string.purchase_support_title),
            summary = config.supportSummary.takeIf { it.isNotBlank() }
                ?: getString(R.string.purchase_support_summary, getString(config.appName))
        )

        // The config feature row is dropped only when both its title and its summary are blank. If
        // only one of them is blank, the row still shows.
        val items = listOfNotNull(
            featureItem,
            configFeatureItem.takeUnless {
                config.featureTitle.isBlank() && config.featureSummary.isBlank()
            },
            supportItem
        )

        binding.list.adapter = PurchaseFeatureAdapter(items)

        ViewPadding.applyInsets(binding.root, ::applyBottomInsets)
    }

    /**
     * Padding is rebuilt from the initial value on each pass, so repeated inset passes do not
     * stack. An initial bottom of 16px with a 48px navigation bar gives 64px on every pass.
     */
    private fun applyBottomInsets(target: View, insets: WindowInsetsCompat, initialPadding: InitialPadding) {
        val inset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        target.updatePadding(bottom = initialPadding.bottom + inset)
    }

    /**
     * Same scheme for the status bar, applied to the close button's container so it clears the top
     * edge.
     */
    private fun applyTopInsets(target: View, insets: WindowInsetsCompat, initialPadding: InitialPadding) {
        val inset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        target.updatePadding(top = initialPadding.top + inset)
    }

    /**
     * Logs the close with its placement before handing off to the back-press handling.
     */
    private fun onCloseClick(view: View) {
        sendEvent(PurchaseEvents.purchaseClose(config.placement))

        clickFeedback.onClick()
        onBackPressed()
    }

    private fun onPurchaseClick(view: View) {
        // Milliseconds since the activity was created, bucketed before logging. A click 12,000 ms
        // after creation passes 12000 to bucketDurationMillis.
        val openTime = Calendar.getInstance().timeInMillis - openTimeMillis
        val openBucket = DurationBuckets.bucketDurationMillis(openTime)
        sendEvent(PurchaseEvents.purchaseInitiate(config.product.sku, config.placement, openBucket))

        clickFeedback.onClick()
        // The outcome does not come back as a return value. It arrives later through the
        // StatusUpdater registered in onCreate.
        PurchaseManager.getInstance().purchase(this, config.product, config.offering)
    }

    /**
     * Overridden so that every finish, including the no-internet dialog callback and a successful
     * purchase, sets an OK result carrying the purchased flag and placement.
     */
    override fun finish() {
        val data = Intent().apply {
            putExtra(EXTRA_PURCHASED, purchased)
            putExtra(EXTRA_PLACEMENT, config.placement)
        }
        setResult(Activity.RESULT_OK, data)

        super.finish()
    }

    /**
     * Night mode and theme are set before super.onCreate so they are in place before any views are
     * created from the theme. Both read config, which triggers its load from the intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        applyNightMode()
        setTheme(config.theme)

        super.onCreate(savedInstanceState)

        clickFeedback.setup(config.isVibrationEnabled, config.isSoundEnabled)

        setupViews()

        // Registered after setupViews, because onProductsUpdated writes into binding.price.
        PurchaseManager.getInstance().addStatusUpdater(
            this@PurchaseActivity,
            object : StatusUpdater {
                override fun onPurchased(purchase: ProductInfo) {
                    sendEvent(PurchaseEvents.purchaseComplete(purchase.sku, config.placement))

                    onPurchased()
                }

                override fun onError(error: PurchaseError, details: String?, canceled: Boolean) {
                    when (error) {
                        // Connection and query failures leave nothing to sell, so a dialog is
                        // shown and its callback closes the activity.
                        PurchaseError.FailedToConnect, PurchaseError.FailedToQuery -> {
                            sendEvent(PurchaseEvents.purchaseOpenError(config.placement))

                            NoInternetDialog.show(
                                this@PurchaseActivity,
                                backgroundTheme = config.noInternetDialogTheme,
                                isRounded = config.isDarkTheme,
                                isVibrationEnabled = config.isVibrationEnabled,
                                isSoundEnabled = config.isSoundEnabled
                            ) { finish() }
                        }

                        PurchaseError.PurchaseFlowCanceled, PurchaseError.FailedToPurchase -> {
                            // The reason string is user_cancel when the flow reports a user
                            // cancel. For other cancels it is the first 20 characters of details.
                            // For failed purchases it is the full details, possibly null.
                            val errorDetails = when {
                                error == PurchaseError.PurchaseFlowCanceled && canceled ->
                                    "user_cancel"

                                error == PurchaseError.PurchaseFlowCanceled ->
                                    details?.take(20)

                                else -> details
                            }

                            sendEvent(
                                CustomEvent(
                                    "PurchaseFailed",
                                    ofString("error", errorDetails),
                                    ofString("product", config.product.sku),
                                    ofString("placement", config.placement)
                                )
                            )
                        }

                        else -> Unit
                    }
                }

                override fun onProductsUpdated(skus: List<ProductPriceInfo>) {
                    // Shows the formatted price of the entry whose productId matches the
                    // configured SKU, or empty text if none matches. The ready event is logged
                    // either way.
                    binding.price.text = skus.firstOrNull {
                        it.productId == config.product.sku
                    }?.formattedPrice ?: ""

                    sendEvent(PurchaseEvents.purchaseReadyToPurchase(config.placement))
                }
            }
        )

        sendEvent(PurchaseEvents.purchaseOpen(config.placement))
    }

    /**
     * The input may be null, in which case createIntent resolves the config from the application.
     * The output is true only for an OK result whose intent says purchased.
     */
    public class PurchaseContract : ActivityResultContract<PurchaseConfig?, Boolean>() {
        override fun createIntent(context: Context, config: PurchaseConfig?): Intent =
            Companion.createIntent(context, config)

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            return if (resultCode == Activity.RESULT_OK && intent != null) {
                intent.getBooleanExtra(EXTRA_PURCHASED, false)
            } else {
                false
            }
        }

        public companion object {
            public fun createIntent(context: Context, config: PurchaseConfig?): Intent {
                // Uses the given config, or else casts the application delegate to
                // PurchaseConfigProvider. If that lookup or cast throws, the failure goes to
                // Errors.missingProvider.
                val resolvedConfig = runCatching {
                    config ?: (ApplicationDelegateBase.getInstance() as PurchaseConfigProvider).purchaseConfig
                }.getOrElse {
                    Errors.missingProvider(PurchaseConfigProvider::class.java)
                }
                return Intent(null, null, context, PurchaseActivity::class.java).apply {
                    putExtra(KEY_CONFIG, resolvedConfig)
                }
            }
        }
    }

    /**
     * KEY_CONFIG carries the config into the activity, and the two EXTRA keys carry the result
     * back out.
     */
    public companion object {
        private const val KEY_CONFIG = "KEY_CONFIG"
        private const val EXTRA_PURCHASED = "com.zenrolio.foundation.android.userinteraction.EXTRA_PURCHASED"
        private const val EXTRA_PLACEMENT = "com.zenrolio.foundation.android.userinteraction.EXTRA_PLACEMENT"
    }
}

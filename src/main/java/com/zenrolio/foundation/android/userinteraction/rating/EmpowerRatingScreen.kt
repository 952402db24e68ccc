/*
 * Shows a one-to-five star rating prompt, either full screen or as a bottom sheet, driven by a
 * RatingConfig carried in the launch intent. The companion's show runs several gates
 * (multi-window, environment checks, prompt policy) and starts the activity for a result. onCreate
 * applies theme and layout, wires the views, then plays an intro ripple on the stars until the
 * first tap. Submitting below the configured threshold expands the panel and hands off to the
 * feedback screen. Otherwise it opens the store intent and finishes with RESULT_OK. The companion
 * flag fromMenu is set by show and read later by submitRating, and RatingSettingsStore persists
 * the choice, attempt and rating value.
 */
package com.zenrolio.foundation.android.userinteraction.rating

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.util.TypedValueCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zenrolio.androidx.lifecycle.doOnResumeOnce
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.IntentGuard
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.components.RedistButton
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfigProvider
import com.zenrolio.foundation.android.userinteraction.rating.view.StarView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import environment.EnvironmentChecks
import util.errors.Errors
import logging.sendEvent
import interaction.ClickFeedback
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import ratingcore.R
import ratingcore.RatingResultDispatcher
import rating.RatingChoice
import ratingstate.RatingCompleted
import rating.RatingEmpowerEvents
import rating.RatingPromptPolicy
import rating.RatingSettings
import rating.RatingSettingsStore
import ratingstate.ratingButtonTextRes
import ratingstate.ratingHintRes
import ratingstate.ratingImageRes
import ratingstate.ratingTitleRes
import animations.spring
import animations.doOnEnd
import app.billing.Store
import app.billing.StoreIntentBuilder
import app.theme.resolveTypeface
import app.theme.resolveColorStateList
import tracking.StoreVisitTracker
import typeface.FontWeight
import typeface.createTypeface
import events.UserActions
import padding.ViewPadding
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.math.roundToInt

public class EmpowerRatingScreen : BaseActivity() {
   /**
    * Intro animation job from showInitialStage; showFinalState cancels it, and its completion
    * handler then resets every star.
    */
   private var ratingJob: Job? = null
   private val lowStarColor: Int by lazy { ContextCompat.getColor(this, R.color.star_color_primary) }
   private val highStarColor: Int by lazy { ContextCompat.getColor(this, R.color.star_color_secondary) }
   /**
    * Current selection; setupViews replaces it with 5 in five-star-only mode, otherwise it stays
    * unset until a star is tapped.
    */
   private var rating: StarRating = StarRating.unset

   /**
    * Ordered star_1 to star_5, so list index i stands for rating i + 1; onStarClick and fillStars
    * rely on this order, and lookup throws if an id is absent from the inflated layout.
    */
   private val starViews: List<StarView> by lazy {
      val decorView = window.decorView
      intArrayOf(R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5).map { id ->
         ViewCompat.requireViewById<StarView>(decorView, id)
      }
   }

   /**
    * Same view as starViews[4], looked up separately only to start its bounce.
    */
   private val lastStar: StarView by lazy { ActivityCompat.requireViewById(this, R.id.star_5) }
   private val logoImage: ImageView by lazy { ActivityCompat.requireViewById(this, R.id.logo_image) }
   private val firstSpacer: View by lazy { ActivityCompat.requireViewById(this, R.id.first_spacer) }
   private val secondSpacer: View by lazy { ActivityCompat.requireViewById(this, R.id.second_spacer) }
   private val submitButton: RedistButton by lazy { ActivityCompat.requireViewById(this, R.id.submit_button) }
   private val footerView: View by lazy { ActivityCompat.requireViewById(this, R.id.footer_view) }
   private val mainView: View by lazy { ActivityCompat.requireViewById(this, R.id.main_view) }
   private val titleText: TextView by lazy { ActivityCompat.requireViewById(this, R.id.title_text) }
   private val subtitleText: TextView by lazy { ActivityCompat.requireViewById(this, R.id.subtitle_text) }
   private val hintText: TextView by lazy { ActivityCompat.requireViewById(this, R.id.hint_text) }
   private val footerDivider: View by lazy { ActivityCompat.requireViewById(this, R.id.footer_divider) }

   /**
    * Read before super.onCreate, so the launch intent must carry KEY_CONFIG; a missing extra fails
    * the check and a non-RatingConfig value fails the cast.
    */
   private val ratingConfig: RatingConfig by lazy {
      check(intent.hasExtra("KEY_CONFIG")) { "Intent does not contain a value with the key: KEY_CONFIG." }
      IntentCompat.getParcelableExtra(intent, "KEY_CONFIG", Parcelable::class.java) as RatingConfig
   }

   private val settings: RatingSettingsStore by lazy { this.createSettings() }
   private val clickFeedback = ClickFeedback()

   /**
    * Ratings 1 to 3 use the low color, 4 and 5 the high color, e.g. 3 tints with
    * star_color_primary.
    */
   private val starColor: Int
      get() = if (this.rating.value < 4) this.lowStarColor else this.highStarColor

   // Views that fade out while the sheet expands to the feedback stage
   private val animatedViews: List<View>
      get() = listOf(*starViews.toTypedArray(), logoImage, firstSpacer, secondSpacer, submitButton, footerView)

   /**
    * Back goes through closeOnClick so the bottom sheet slides out instead of vanishing.
    */
   override fun onBackPressed() {
      this.closeOnClick()
   }

   override fun onCreate(savedInstanceState: Bundle?) {
      val sdkInt = Build.VERSION.SDK_INT
      // Portrait lock is requested on every API level except exactly 26 (O).
      if (sdkInt != Build.VERSION_CODES.O) {
         this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
      }

      // Night mode and theme are set before super.onCreate and setContentView so the inflated
      // layout uses them.
      this.delegate.localNightMode = if (this.ratingConfig.isDarkTheme) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
      this.setTheme(this.ratingConfig.styleResId)
      super.onCreate(savedInstanceState)
      if (this.ratingConfig.bottomSheetLayout) {
         this.setContentView(R.layout.rating_bottom_sheet)
      } else {
         this.setContentView(R.layout.rating_screen)
      }

      this.clickFeedback.setup(this.ratingConfig.isVibrationEnabled, this.ratingConfig.isSoundEnabled)
      // The window stays transparent; the visible panel is mainView's shaped background built in
      // setupViews.
      this.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      // Dark navigation bar icons are requested only for the bottom-sheet layout on API 26 and
      // above.
      if (this.ratingConfig.bottomSheetLayout && sdkInt >= Build.VERSION_CODES.O) {
         val insetsController = WindowCompat.getInsetsController(this.window, this.window.decorView)
         insetsController.isAppearanceLightNavigationBars = true
      }

      // setupViews runs first because it sets rating and, in five-star-only mode, the final state
      // that makes showInitialStage skip its animation.
      this.setupViews()
      this.showInitialStage()
   }

   /**
    * Both system bars use the same dark, transparent style.
    */
   override fun applyEdgeToEdge() {
      val style = SystemBarStyle.dark(Color.TRANSPARENT)
      this.enableEdgeToEdge(style, style)
   }

   /**
    * In the bottom-sheet layout the content root springs down by mainView's height (e.g. 800 px
    * moves translationY from 0 to 800) and the activity finishes when the spring ends; otherwise
    * it finishes at once with the custom exit transition.
    */
   private fun closeOnClick() {
      if (this.ratingConfig.bottomSheetLayout) {
         val height = this.mainView.height.toFloat()
         val content = (ActivityCompat.requireViewById<View>(this, android.R.id.content) as ViewGroup).getChildAt(0)
         content.spring(DynamicAnimation.TRANSLATION_Y)
            .doOnEnd { this.finish() }
            .animateToFinalPosition(height)
      } else {
         this.finish()
         this.overridePendingTransition(R.anim.rating_transition_in, R.anim.rating_transition_out)
      }
   }

   /**
    * Skipped in five-star-only mode. After 600 ms all five ripples run concurrently;
    * coroutineScope returns only when every ripple has finished, and 300 ms later each overlay
    * fades.
    */
   private fun showInitialStage() {
      if (!this.ratingConfig.fiveStarOnly) {
         this.ratingJob = this.lifecycleScope.launch {
            delay(600L)
            coroutineScope {
               starViews.forEachIndexed { index, star ->
                  launch { star.playRipple(index) }
               }
            }
            delay(300L)
            for (star in starViews) {
               star.fadeOutOverlay()
            }
         }
         // Cancellation comes from showFinalState on the first star tap or from the lifecycle
         // scope ending; either way the stars are reset.
         this.ratingJob?.invokeOnCompletion { error ->
            if (error is CancellationException) {
               for (star in starViews) {
                  star.reset()
               }
            }
         }
      }
   }

   private fun setupViews() {
      val closeButton = ActivityCompat.requireViewById<View>(this, R.id.close_button)
      closeButton.setOnClickListener { this.closeOnClick() }
      // The title uses the resolved typeface at medium weight.
      this.titleText.typeface = createTypeface(this, this.resolveTypeface(), FontWeight.MEDIUM.weight)
      if (this.ratingConfig.bottomSheetLayout) {
         val toolbar = ActivityCompat.requireViewById<MaterialToolbar>(this, R.id.toolbar)
         toolbar.setNavigationOnClickListener { this.onNavigationClick() }
      }

      // Five-star-only mode fixes the rating at 5 so submit is enabled immediately; otherwise
      // submit stays disabled until a star tap.
      this.rating = if (this.ratingConfig.fiveStarOnly) StarRating(5) else StarRating.unset
      this.submitButton.isEnabled = this.rating != StarRating.unset
      this.submitButton.setOnClickListener { this.onSubmitClick() }
      // Stars are clickable only in interactive mode; five-star-only goes straight to the final
      // texts and image.
      if (!this.ratingConfig.fiveStarOnly) {
         for (star in this.starViews) {
            star.setOnClickListener { this.onStarClick(it) }
         }
      } else {
         this.showFinalState()
      }

      // A clickable panel consumes touches on itself.
      this.mainView.isClickable = true
      // Corner radius is 16 dp from system display metrics: top corners only for the sheet, all
      // four for the centered panel.
      val shapeBuilder = ShapeAppearanceModel.builder()
      if (this.ratingConfig.bottomSheetLayout) {
         shapeBuilder.setTopLeftCorner(0, TypedValueCompat.dpToPx(16.0f, Resources.getSystem().displayMetrics))
         shapeBuilder.setTopRightCorner(0, TypedValueCompat.dpToPx(16.0f, Resources.getSystem().displayMetrics))
      } else {
         shapeBuilder.setAllCorners(0, TypedValueCompat.dpToPx(16.0f, Resources.getSystem().displayMetrics))
      }
      val background = MaterialShapeDrawable(shapeBuilder.build())
      background.fillColor = this.resolveColorStateList(R.attr.ratingBackgroundColor)
      this.mainView.background = background

      // Runs once after the first layout, when mainView's height is known: the listener removes
      // itself, the content is moved one panel height below, any running spring is cancelled, and
      // it springs back to 0.
      if (this.ratingConfig.bottomSheetLayout) {
         val content = (ActivityCompat.requireViewById<View>(this, android.R.id.content) as ViewGroup).getChildAt(0)
         content.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
               content.viewTreeObserver.removeOnGlobalLayoutListener(this)
               // Slide the sheet in from below
               content.translationY = mainView.height.toFloat()
               val spring = content.spring(DynamicAnimation.TRANSLATION_Y)
               spring.cancel()
               spring.animateToFinalPosition(0.0f)
            }
         })
      }

      // Bottom padding becomes the layout's initial padding plus the navigation bar inset, e.g. 24
      // + 48 = 72 px, recomputed on each inset change.
      if (this.ratingConfig.bottomSheetLayout) {
         ViewPadding.applyInsets(this.mainView) { view, insets, initialPadding ->
            val bottom = initialPadding.bottom + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
         }
      }
   }

   private fun onNavigationClick() {
      this.clickFeedback.onClick()
      this.closeOnClick()
   }

   /**
    * With minRatingToRedirectToStore 4, a rating of 3 goes to feedback and 4 goes to the store.
    * lastRating is read from settings here, before setRatingValue below stores the new value.
    */
   private fun onSubmitClick() {
      this.clickFeedback.onClick()
      if (this.rating.value < this.ratingConfig.minRatingToRedirectToStore) {
         this.showFeedbackStage(this.rating.value)
      } else {
         this.submitRating(this, this.rating.value, this.settings.ratingValue)
      }
      this.settings.setRatingValue(this.rating.value)
   }

   private fun onStarClick(view: View) {
      this.clickFeedback.onClick()
      // Index in starViews plus one, e.g. the third star gives 3.
      val selected = StarRating(this.starViews.indexOf(view) + 1)
      // Re-tapping the selected star redraws nothing, but submit is still enabled.
      if (selected != this.rating) {
         this.rating = selected
         this.showFinalState()
      }
      this.submitButton.isEnabled = true
   }

   private fun showFinalState() {
      // Cancelling the intro job triggers the star reset registered in showInitialStage.
      this.ratingJob?.cancel()
      this.titleText.setVisibility(View.INVISIBLE)
      this.subtitleText.setVisibility(View.VISIBLE)
      this.hintText.setVisibility(View.VISIBLE)
      this.footerDivider.setVisibility(View.INVISIBLE)
      this.logoImage.setVisibility(View.VISIBLE)
      this.fillStars()
      this.updateRatingImage()
      this.updateRatingTexts()
   }

   /**
    * The first rating.value stars get the color filter, posted to run on a later message-queue
    * turn; the rest are cleared. For rating 3, stars 1 to 3 get the low color and 4 to 5 are
    * cleared.
    */
   private fun fillStars() {
      for (star in this.starViews.take(this.rating.value)) {
         star.post { star.setColorFilter(this.starColor) }
      }
      for (star in this.starViews.takeLast(this.starViews.size - this.rating.value)) {
         star.clearTint()
      }
      // The bounce plays only when five is chosen by tapping, not in five-star-only mode.
      if (this.rating.value == 5 && !this.ratingConfig.fiveStarOnly) {
         this.lastStar.startBounce()
      }
   }

   /**
    * Interactive mode picks an image per rating value; five-star-only mode always uses the fixed
    * five-star image.
    */
   private fun updateRatingImage() {
      if (!this.ratingConfig.fiveStarOnly) {
         this.logoImage.setImageResource(ratingImageRes(this.rating.value))
      } else {
         this.logoImage.setImageResource(R.drawable.five_star_image)
      }
   }

   /**
    * Subtitle, hint and button text all follow the rating value. The button string is formatted
    * with the store name, and a store intent that is neither Google nor Huawei throws.
    */
   private fun updateRatingTexts() {
      this.subtitleText.setText(ratingTitleRes(this.rating.value))
      this.hintText.setText(ratingHintRes(this.rating.value))
      val storeName = when (StoreIntentBuilder.fromIntent(this.ratingConfig.storeIntent)) {
         Store.GOOGLE -> "Google Play"
         Store.HUAWEI -> "AppGallery"
         else -> error("Unknown store!")
      }
      this.submitButton.text = this.getString(ratingButtonTextRes(this.rating.value), storeName)
   }

   /**
    * Called before the feedback expansion so submit cannot be pressed again mid-animation.
    */
   private fun disableSubmitButton() {
      this.submitButton.isEnabled = false
   }

   /**
    * Only registers a listener. Each frame drops the top-to-bottom constraint, sets an explicit
    * height, fades animatedViews from alpha 1 to 0, and lowers the shape interpolation from 1 to
    * 0, flattening the rounded corners as the panel fills the screen.
    */
   private fun animateHeight(animator: ValueAnimator) {
      animator.addUpdateListener { anim ->
         val view = this.mainView
         val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
         layoutParams.topToBottom = -1
         layoutParams.height = anim.animatedValue as Int
         view.layoutParams = layoutParams
         for (animatedView in this.animatedViews) {
            animatedView.alpha = 1 - anim.animatedFraction
         }
         (this.mainView.background as? MaterialShapeDrawable)?.interpolation = 1 - anim.animatedFraction
      }
   }

   /**
    * Start width and delta are captured once, when the listener is registered. With mainView 600
    * px and content 1080 px the delta is 480, so at fraction 0.5 the width is 840.
    */
   private fun animateWidth(animator: ValueAnimator) {
      val width = this.mainView.width
      val content = (ActivityCompat.requireViewById<View>(this, android.R.id.content) as ViewGroup).getChildAt(0)
      val widthDelta = content.width - width
      animator.addUpdateListener { anim ->
         val view = this.mainView
         val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
         layoutParams.matchConstraintMaxWidth = -1
         layoutParams.width = width + (widthDelta * anim.animatedFraction).roundToInt()
         view.layoutParams = layoutParams
      }
   }

   // Expands the sheet to the full content size, then opens the feedback screen
   private fun showFeedbackStage(rating: Int): Job {
      // Stores the FEEDBACK choice and sends the event first, then drives height and width from
      // one animator. The coroutine suspends until the animator stops: a natural end resumes it
      // and opens feedback, an animator cancel cancels the coroutine, and cancelling the coroutine
      // cancels the animator.
      return this.lifecycleScope.launch {
         settings.setUserChoice(RatingChoice.FEEDBACK)
         sendEvent(RatingEmpowerEvents.selectIssueShowEvent(rating))
         val content = (ActivityCompat.requireViewById<View>(this@EmpowerRatingScreen, android.R.id.content) as ViewGroup).getChildAt(0)
         val animator = ValueAnimator.ofInt(mainView.height, content.height)
         animator.interpolator = FastOutSlowInInterpolator()
         animateHeight(animator)
         animateWidth(animator)
         disableSubmitButton()
         animator.start()
         suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { animator.cancel() }
            animator.addListener(object : AnimatorListenerAdapter() {
               // Android calls onAnimationEnd after onAnimationCancel too, so this flag tells a
               // natural end from a cancelled one.
               private var completed = true

               override fun onAnimationCancel(animation: Animator) {
                  completed = false
               }

               override fun onAnimationEnd(animation: Animator) {
                  animation.removeListener(this)
                  if (continuation.isActive) {
                     if (completed) {
                        continuation.resume(Unit)
                     } else {
                        continuation.cancel()
                     }
                  }
               }
            })
         }
         // Reached only after the expansion completes uninterrupted.
         sendFeedbackAndFinish()
      }
   }

   private fun sendFeedbackAndFinish() {
      this.sendFeedback()
      // No transition animation is requested when leaving for the feedback screen.
      this.overridePendingTransition(0, 0)
      this.finish()
   }

   /**
    * Starts from the application's feedback config, so the application must implement
    * FeedbackConfigProvider. The rating is appended as the last email parameter and the theme,
    * sound, vibration and purchase settings come from the rating config.
    */
   private fun sendFeedback() {
      val config = this.ratingConfig
      val emailParams = config.emailParams.toMutableList()
      emailParams.add(this.rating.value.toString())
      val baseConfig = (this.application as FeedbackConfigProvider).feedbackConfig()
      val purchaseConfig = config.purchaseInput
      val feedbackConfig = baseConfig.copy(
         isDarkTheme = config.isDarkTheme,
         emailParams = emailParams,
         rating = this.rating.value,
         purchaseConfig = purchaseConfig,
         isSoundEnabled = config.isSoundEnabled,
         isVibrationEnabled = config.isVibrationEnabled,
         openEmailDirectly = config.openEmailDirectly,
         fromRating = true
      )
      FeedbackActivity.launch(this, feedbackConfig)
   }

   /**
    * Records RATE_APP and the user property, waits 200 ms, and opens the store only if some
    * activity resolves the intent. In every case it then dispatches RatingCompleted, sets
    * RESULT_OK and finishes.
    */
   private fun submitRating(context: Context, selectedRating: Int, lastRating: Int): Job {
      return this.lifecycleScope.launch {
         settings.setUserChoice(RatingChoice.RATE_APP)
         ApplicationDelegateBase.getUserPropertyLogger().setUserProperty("app_rated", "true")
         delay(200L)
         if (ratingConfig.storeIntent.resolveActivity(context.packageManager) != null) {
            settings.markStoreTime()
            StoreVisitTracker.getInstance().markLeaving()
            // Posted 1000 ms later; after that, the next process resume marks the return from the
            // store and records the rating via markRated.
            Handler(mainLooper).postDelayed({
               ProcessLifecycleOwner.get().lifecycle.doOnResumeOnce {
                  StoreVisitTracker.getInstance().markReturned()
                  markRated(settings, selectedRating)
               }
            }, 1000L)
            // Source is "menu" when show was called from the menu, otherwise the stored attempt
            // number.
            val source = if (fromMenu) "menu" else settings.attempt.toString()
            // The event carries the new rating and lastRating, the value stored before this
            // submit.
            sendEvent(RatingEmpowerEvents.storeOpenEvent(rating.value, source, lastRating))
            UserActions.post(UserActions.Action.GoToAppStore)
            IntentGuard.getInstance().track(ratingConfig.storeIntent)
            context.startActivity(ratingConfig.storeIntent)
         }
         RatingResultDispatcher.dispatch(RatingCompleted)
         setResult(Activity.RESULT_OK)
         finish()
      }
   }

   private fun createSettings(): RatingSettingsStore {
      return RatingSettingsStore(this.ratingConfig.persistenceScope)
   }

   public companion object {
      /**
       * Process-wide; set by each show call that launches the screen and read by that screen's
       * submitRating.
       */
      private var fromMenu: Boolean = false

      /**
       * Saves the store time and reports it with the rating, which defaults to the stored value.
       * Called from show when a store time is pending and from the resume callback after a store
       * visit.
       */
      public fun markRated(ratingSettings: RatingSettings, rating: Int = ratingSettings.ratingValue) {
         ratingSettings.saveStoreTime()
         sendEvent(RatingEmpowerEvents.returnAfterStoreOpenEvent(ratingSettings.storeTime, rating))
      }

      // Returns true when the rating screen was started
      public fun show(activity: Activity, config: RatingConfig?, fromMenu: Boolean): Boolean {
         // Uses the explicit config if given; otherwise any failure while asking the delegate,
         // including it not implementing RatingConfigProvider, is passed to
         // Errors.missingProvider.
         val ratingConfig = runCatching {
            config ?: (ApplicationDelegateBase.getInstance() as RatingConfigProvider).ratingConfig()
         }.getOrElse { Errors.missingProvider(RatingConfigProvider::class.java) }

         val settings = RatingSettingsStore(ratingConfig.persistenceScope)
         // The user property is refreshed on every call, before any early return.
         ApplicationDelegateBase.getUserPropertyLogger().setUserProperty("app_rated", if (settings.userChoice == RatingChoice.RATE_APP) "true" else "false")
         var shown = false
         // A pending store time is recorded even when the gates below then refuse to show.
         if (settings.shouldStoreTime) {
            markRated(settings)
         }
         if (activity.isInMultiWindowMode) {
            return false
         }
         // showAlways bypasses only the environment check, not the multi-window check above.
         if (!EnvironmentChecks.canShowRating(activity) && !ratingConfig.showAlways) {
            return false
         }

         val result = RatingPromptPolicy(ratingConfig).evaluate()
         if (result.shouldShow) {
            // An attempt of -1 leaves the stored attempt unchanged.
            if (result.attempt != -1) {
               RatingSettingsStore(ratingConfig.persistenceScope).setAttempt(result.attempt)
            }
            Companion.fromMenu = fromMenu
            // Launched with request code 3669; the caller sees RESULT_OK only when the store path
            // finished the screen.
            activity.startActivityForResult(Contract.newIntent(activity, ratingConfig), 3669)
            // The custom transition is used only for the full-screen layout, matching
            // closeOnClick.
            if (!ratingConfig.bottomSheetLayout) {
               activity.overridePendingTransition(R.anim.rating_transition_in, R.anim.rating_transition_out)
            }
            sendEvent(RatingEmpowerEvents.showEvent(settings.ratingValue, if (fromMenu) "menu" else settings.attempt.toString()))
            settings.markRatingShown()
            shown = true
         }
         return shown
      }
   }

   /**
    * Maps RESULT_OK to true. Only submitRating sets it, so closing or the feedback path yields
    * false.
    */
   public class Contract : ActivityResultContract<RatingConfig, Boolean>() {
      override fun createIntent(context: Context, input: RatingConfig): Intent {
         return Companion.newIntent(context, input)
      }

      override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
         return resultCode == Activity.RESULT_OK
      }

      public companion object {
         /**
          * Explicit intent to this activity, with the config under KEY_CONFIG, the key
          * ratingConfig reads.
          */
         public fun newIntent(context: Context, input: RatingConfig): Intent {
            val intent = Intent(null, null, context, EmpowerRatingScreen::class.java)
            intent.putExtra("KEY_CONFIG", input)
            return intent
         }
      }
   }
}

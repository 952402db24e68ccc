/*
 * Reserves exactly the banner height plus an optional separator strip, shows an in-house
 * placeholder until a real banner ad has loaded, and then reveals the ad. The banner is created
 * only after the host calls observeLifecycleWhenAttached, the view is attached with a lifecycle
 * owner, and a layout has given it a nonzero width. Controller callbacks arrive through the
 * listener and become analytics events and debug-overlay updates. Resume and pause events from the
 * lifecycle are forwarded to the controller. The timing fields in the companion object are shared
 * by every container in the process, so the intervals and the first-show metric span all
 * instances.
 */
package com.zenrolio.foundation.android.advertising.banner

import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import bannerads.BannerAdConfiguration
import bannerads.BannerAdController
import bannerads.BannerAdEvents
import bannerads.BannerAdListener
import bannerads.ContainerConfiguration
import bannerads.SeparatorPosition
import com.zenrolio.androidx.lifecycle.runWithOwner
import com.zenrolio.foundation.android.debug.DebugMenu
import config.InHouseConfiguration
import views.ThemeableView
import logging.sendEvent
import session.SessionInfo
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource

/**
 * Container view that displays a banner ad, with an in-house view shown until the banner ad is loaded.
 *
 * @param inHouseConfiguration provides the in-house view shown as a placeholder until the real ad is loaded
 */
public class BannerAdContainer @JvmOverloads public constructor(
  private val activity: Activity,
  context: Context = activity,
  private val bannerConfiguration: BannerAdConfiguration,
  private val inHouseConfiguration: InHouseConfiguration = InHouseConfiguration.createDefault(),
  private val containerConfiguration: ContainerConfiguration = ContainerConfiguration(),
) : FrameLayout(context) {

  /**
   * Set in onAttachedToWindow and cleared on detach, so the safe calls on it make loading and
   * delayed showAd calls do nothing while detached.
   */
  private var lifecycle: Lifecycle? = null
  private var bannerAdView: BannerAdController? = null
  private var inHouseView: ThemeableView? = null
  /**
   * Set only when the initial placeholder was actually created; showAd uses it to keep the
   * placeholder up for at least inHouseDelay.
   */
  private var inHouseShownAt: TimeSource.Monotonic.ValueTimeMark? = null
  /**
   * Starts from the system night-mode flag and is updated by applyTheme, so placeholders recreated
   * by the refresh task pick up the current theme.
   */
  private var darkTheme: Boolean = false
  private var backgroundView: View? = null
  private var debugView: DebugAdView? = null

  private val lifecycleObserver = object : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
      super.onResume(owner)
      this@BannerAdContainer.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
      super.onPause(owner)
      this@BannerAdContainer.onPause()
    }
  }

  /**
   * onAdLoaded goes through showAd rather than straight to onAdShown, so the minimum placeholder
   * time applies to the first load.
   */
  private val listener = object : BannerAdListener {

    override fun onAdFailedToLoad(errorCode: Int?) {
      onAdFailed(errorCode)
    }

    override fun onAdClick(provider: String) {
      onAdClicked(provider)
    }

    override fun onAdRequested() {
      onAdRequest()
    }

    override fun onAdLoaded(provider: String) {
      showAd(provider)
    }
  }

  private val inHouseDelay = 4.seconds
  private var handler: Handler? = null
  /**
   * Debug-only: swaps the placeholder for a freshly created one every 3000 ms and reposts itself
   * until onDetachedFromWindow clears the handler's queue. It does not reset inHouseShownAt.
   */
  private val inHouseRefreshTask = object : Runnable {
    override fun run() {
      inHouseView?.let {
        removeView(it.view)
      }
      inHouseView = null
      val inHouseView = inHouseConfiguration.createView(
        activity = activity,
        context = context,
        container = this@BannerAdContainer,
        isDarkTheme = darkTheme,
      )
      if (inHouseView != null) {
        val adPlaceholderLayoutParams = LayoutParams(
          LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT,
        ).apply {
          // The margin on the separator's side keeps the placeholder from covering the separator
          // strip.
          when (containerConfiguration.separatorPosition) {
            SeparatorPosition.TOP -> topMargin = containerConfiguration.separatorHeight
            SeparatorPosition.BOTTOM -> bottomMargin = containerConfiguration.separatorHeight
          }
        }
        // Index 0 puts the placeholder beneath the separator, the debug overlay and any ad view.
        addView(inHouseView.view, 0, adPlaceholderLayoutParams)
      }

      this@BannerAdContainer.inHouseView = inHouseView

      handler?.postDelayed(this, 3000)
    }
  }

  init {
    // Masks uiMode down to its night bits, so dark theme is true only when night mode is
    // explicitly on.
    darkTheme = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    setBackgroundColor(containerConfiguration.backgroundColor)

    // With no positive height, no separator view exists and backgroundView stays null, so
    // applyTheme's colour argument has no effect.
    if (containerConfiguration.separatorHeight > 0) {
      val backgroundView = View(context).apply {
        setBackgroundColor(containerConfiguration.separatorColor)
      }
      val backgroundViewLayoutParams = LayoutParams(
        LayoutParams.MATCH_PARENT,
        containerConfiguration.separatorHeight,
      ).apply {
        when (containerConfiguration.separatorPosition) {
          SeparatorPosition.TOP -> gravity = Gravity.TOP
          SeparatorPosition.BOTTOM -> gravity = Gravity.BOTTOM
        }
      }
      addView(backgroundView, backgroundViewLayoutParams)
      this.backgroundView = backgroundView
    }

    // The overlay fills the container. Because the placeholder is later inserted at index 0, the
    // overlay stays above it.
    if (Analytics.getInstance().isDebugEnabled()) {
      debugView = DebugAdView(context).apply {
        this@BannerAdContainer.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
      }
    }

    val inHouseView = inHouseConfiguration.createView(
      activity = activity,
      context = context,
      container = this,
      isDarkTheme = darkTheme,
    )

    if (inHouseView != null) {
      val adPlaceholderLayoutParams = LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT,
      ).apply {
        when (containerConfiguration.separatorPosition) {
          SeparatorPosition.TOP -> topMargin = containerConfiguration.separatorHeight
          SeparatorPosition.BOTTOM -> bottomMargin = containerConfiguration.separatorHeight
        }
      }
      addView(inHouseView.view, 0, adPlaceholderLayoutParams)
      val animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
      inHouseView.view.startAnimation(animation)
      debugView?.updateStatus(DebugAdView.AdState.SHOWING, "InHouse")

      inHouseShownAt = TimeSource.Monotonic.markNow()
    }

    this.inHouseView = inHouseView

    // Starts the refresh task only when the debug menu is enabled and its cross-promo test is on.
    scheduleInHouseRefresh()
  }

  private fun scheduleInHouseRefresh() {
    if (DebugMenu.isEnabled && DebugMenu.isTestCrossPromoBanner()) {
      // A new Handler is made on each call; init is the only caller.
      handler = Handler(Looper.getMainLooper())
      handler?.postDelayed(inHouseRefreshTask, 3000)
    }
  }

  /**
   * Before attachment, it registers a one-shot listener that retries after attach, or simply
   * unregisters if the view detaches first. Once attached, it does nothing if a controller exists.
   * Otherwise it loads right away when a width is known, or after the first global layout. The
   * layout callback re-checks bannerAdView so two pending paths cannot create two controllers.
   */
  public fun observeLifecycleWhenAttached() {
    if (!isAttachedToWindow) {
      addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
          removeOnAttachStateChangeListener(this)
          // Posted instead of called directly so the retry runs after the current attach dispatch
          // has finished.
          post { observeLifecycleWhenAttached() }
        }

        override fun onViewDetachedFromWindow(v: View) {
          removeOnAttachStateChangeListener(this)
        }
      })
      return
    }

    lifecycle?.runWithOwner {
      if (bannerAdView != null) {
        return@runWithOwner
      }
      // wait for first layout
      if (measuredWidth == 0) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
          override fun onGlobalLayout() {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            if (bannerAdView == null) {
              loadBannerAd()
            }
          }
        })
      } else {
        loadBannerAd()
      }
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // If no lifecycle owner is found in the view tree, lifecycle stays null and the banner is
    // never loaded.
    lifecycle = findViewTreeLifecycleOwner()?.lifecycle?.also {
      it.addObserver(lifecycleObserver)
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    lifecycle?.removeObserver(lifecycleObserver)
    lifecycle = null
    inHouseView = null
    backgroundView = null
    // The listener is cleared before destroy so that no callback reaches this container during
    // teardown.
    bannerAdView?.setListener(null)
    bannerAdView?.destroy()
    bannerAdView = null

    // Removes the debug refresh task. A showAd posted through View.postDelayed finds lifecycle
    // null and does nothing.
    handler?.removeCallbacksAndMessages(null)
  }

  /**
   * The height is always forced to EXACTLY, whatever the parent asked for. For example, if
   * getAdHeight returns 150 and the separator is 3, the container measures 153 tall.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val adHeight = bannerConfiguration.getAdHeight(context, width)
    super.onMeasure(
      widthMeasureSpec,
      MeasureSpec.makeMeasureSpec(
        adHeight + containerConfiguration.separatorHeight,
        MeasureSpec.EXACTLY,
      ),
    )
  }

  public fun setInHouseViewDarkTheme(isDarkTheme: Boolean) {
    applyTheme(isDarkTheme)
  }

  /**
   * darkTheme is stored as well as applied, so later refreshed placeholders match the current
   * theme.
   */
  public fun applyTheme(isDarkTheme: Boolean, backgroundColor: Int? = null) {
    darkTheme = isDarkTheme
    inHouseView?.setDarkTheme(isDarkTheme)

    if (backgroundColor != null && containerConfiguration.separatorHeight > 0) {
      backgroundView?.setBackgroundColor(backgroundColor)
    }
  }

  /**
   * The width is captured once from measuredWidth. The ad view is added above the placeholder but
   * kept INVISIBLE until showAd reveals it.
   */
  private fun loadBannerAd() {
    bannerAdView = bannerConfiguration.createBannerAdView(
      activity = activity,
      context = context,
      containerWidth = measuredWidth,
    )
    bannerAdView?.let { bannerAdView ->
      bannerAdView.setListener(listener)
      val view = bannerAdView.view
      view.visibility = INVISIBLE
      val height = bannerConfiguration.getAdHeight(context, measuredWidth)
      val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, height).apply {
        gravity = Gravity.TOP
        when (containerConfiguration.separatorPosition) {
          SeparatorPosition.TOP -> topMargin = containerConfiguration.separatorHeight
          SeparatorPosition.BOTTOM -> bottomMargin = containerConfiguration.separatorHeight
        }
      }
      addView(view, layoutParams)
      bannerAdView.start()

      // Keeps the debug overlay above the newly added ad view.
      debugView?.bringToFront()
    }
  }

  private fun onAdClicked(providerName: String) {
    sendEvent(BannerAdEvents.createClickEvent(bannerConfiguration.adUnitId, providerName))
  }

  private fun onAdShown(providerName: String) {

    val refreshInterval = bannerConfiguration.adRefreshInterval.inWholeSeconds
    sendEvent(BannerAdEvents.createShowEvent(bannerConfiguration.adUnitId, providerName, refreshInterval))

    // firstShowLogged is shared and also set by onPause, so the first-show event fires at most
    // once per process and not at all after a pause.
    if (!firstShowLogged) {
      firstShowLogged = true
      // Measured from requestStartTime, which onAdRequest resets on every request until the first
      // show is logged.
      val timeElapsed = System.currentTimeMillis() - requestStartTime
      sendEvent(BannerAdEvents.createFirstShowEvent(timeElapsed, sessionFlag))
    }

    debugView?.updateStatus(DebugAdView.AdState.SHOWING, providerName)
  }

  private fun onAdFailed(errorCode: Int?) {
    sendEvent(BannerAdEvents.createFailEvent(bannerConfiguration.adUnitId, errorCode))
    debugView?.updateStatus(DebugAdView.AdState.FAILED)
  }

  /**
   * If the placeholder has been up for less than inHouseDelay, the call reposts itself for the
   * rest of that time. For example, a load at 1.5 s is retried after 2500 ms. The placeholder is
   * then removed once and inHouseView is nulled, so later loads skip straight to revealing the ad.
   */
  private fun showAd(providerName: String) {
    if (inHouseView != null && inHouseShownAt != null) {
      val elapsed = inHouseShownAt!!.elapsedNow()
      if (elapsed < inHouseDelay) {
        val postDelayAmount = (inHouseDelay - elapsed).inWholeMilliseconds
        postDelayed({
          lifecycle?.runWithOwner {
            showAd(providerName)
          }
        }, postDelayAmount)
        debugView?.updateStatus(DebugAdView.AdState.SHOWING, "InHouse, delayed $providerName")
        return
      }

      removeView(inHouseView!!.view)
      inHouseView = null // release
    }

    val adView = bannerAdView?.view
    if (adView != null) {
      if (adView.visibility != VISIBLE) {
        adView.visibility = VISIBLE
      }
    }

    // The interval is since the last load event from any container, and 0 for the first one in the
    // process.
    val timeElapsed = if (lastShowTime != 0L) {
      System.currentTimeMillis() - lastShowTime
    } else {
      0L
    }
    lastShowTime = System.currentTimeMillis()
    sendEvent(BannerAdEvents.createLoadEvent(bannerConfiguration.adUnitId, providerName, timeElapsed))

    onAdShown(providerName)
  }

  private fun onAdRequest() {
    // The interval is since the last request from any container, and 0 for the first one.
    val timeElapsed = if (lastRequestTime != 0L) {
      System.currentTimeMillis() - lastRequestTime
    } else {
      0L
    }
    lastRequestTime = System.currentTimeMillis()
    val refreshInterval = bannerConfiguration.adRefreshInterval.inWholeSeconds
    sendEvent(
      BannerAdEvents.createRequestEvent(
        bannerConfiguration.adUnitId,
        refreshInterval,
        timeElapsed,
      ),
    )

    if (!firstShowLogged) {
      requestStartTime = System.currentTimeMillis()
      sessionFlag = SessionInfo.isFlagged()
    }

    debugView?.updateStatus(DebugAdView.AdState.REQUESTING)
  }

  private fun onPause() {
    bannerAdView?.pause()
    // A pause counts as the first show already logged, so the later first-show timing is not
    // inflated by time spent paused.
    firstShowLogged = true
  }

  private fun onResume() {
    bannerAdView?.resume()
  }

  /**
   * Process-wide timing state shared by all containers, never reset within this class.
   */
  public companion object {
    private var firstShowLogged = false
    private var requestStartTime = 0L
    private var lastRequestTime = 0L
    private var lastShowTime = 0L
    private var sessionFlag = false
  }
}

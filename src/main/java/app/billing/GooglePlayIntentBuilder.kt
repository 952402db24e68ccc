package app.billing

/**
 * Store page intents for Google Play: the Play Store app when installed, else its web page.
 */
object GooglePlayIntentBuilder : StoreIntentBuilder() {
  override val storePackageName = Store.GOOGLE.packageName
  override val urlPrefix = "market://details?id="
  override val fallbackUrlPrefix = "https://play.google.com/store/apps/details?id="
}

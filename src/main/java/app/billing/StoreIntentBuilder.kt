/*
 * Builds ACTION_VIEW intents opening an app's page in one store, with subclasses supplying that
 * store's package and URL prefixes. get chooses the prefix by whether the store app is installed
 * and packs any UTM pairs into a single referrer query parameter.
 */
package app.billing

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import util.PackageUtils

sealed class StoreIntentBuilder {
  protected abstract val storePackageName: String
  protected abstract val urlPrefix: String
  protected abstract val fallbackUrlPrefix: String

  /**
   * The package name is appended to whichever prefix the when picks.
   */
  protected open fun buildStoreUrl(
    isStoreInstalled: Boolean,
    appPackageName: String,
  ) = when (isStoreInstalled) {
    true -> urlPrefix
    else -> fallbackUrlPrefix
  } + appPackageName

  private fun buildUri(
    url: String,
    utmParameters: Iterable<Pair<String, String>>,
  ): Uri {
    // Pairs become key=value joined by '&', e.g. utm_source=a&utm_campaign=b; an empty list gives
    // an empty string.
    val queryParameters = buildString {
      for ((i, pair) in utmParameters.withIndex()) {
        append(pair.first).append('=').append(pair.second)
        if (i < utmParameters.count() - 1) {
          append('&')
        }
      }
    }

    // The joined string is one referrer value, so Uri.Builder percent-encodes its '=' and '&'.
    return url.toUri()
      .buildUpon()
      .appendQueryParameter("referrer", queryParameters)
      .build()
  }

  fun getForCampaign(
    context: Context,
    appPackageName: String,
    source: String,
    campaign: String,
  ): Intent = get(
    context,
    appPackageName,
    listOf("utm_source" to source, "utm_campaign" to campaign),
  )

  open fun get(
    context: Context,
    appPackageName: String = context.packageName,
    utmParameters: Collection<Pair<String, String>> = emptyList(),
  ): Intent {
    val intent = Intent(Intent.ACTION_VIEW, null)
    // Records which store this builder targets so fromIntent can map the intent back to a Store.
    intent.putExtra("store_package", storePackageName)
    val isStoreInstalled = PackageUtils.isInstalled(context, storePackageName)
    val urlWithAppId = buildStoreUrl(isStoreInstalled, appPackageName)
    val uri = buildUri(urlWithAppId, utmParameters)
    intent.data = uri
    return intent
  }

  companion object StoreIntentParser {
    fun fromIntent(intent: Intent): Store? {
      val packageName = intent.getStringExtra("store_package")
      // Returns null when the extra is absent.
      return packageName?.let {
        Store.findByPackage(packageName)
      }
    }
  }
}

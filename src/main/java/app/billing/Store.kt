/*
 * Maps each supported app store to its installer package name.
 */
package app.billing

enum class Store(val packageName: String) {
  AMAZON("com.amazon.venezia"),
  GOOGLE("com.android.vending"),
  HUAWEI("com.huawei.appmarket"),
  SAMSUNG("com.sec.android.app.samsungapps");

  companion object StoreLookup {
    /**
     * Throws NoSuchElementException for an unknown package.
     */
    fun findByPackage(packageName: String) =
      entries.first { it.packageName == packageName }
  }
}

/*
 * Outcomes of banner selection; Promote carries the chosen cross-promotion app.
 */
package com.zenrolio.foundation.advertising.inhouse

sealed class BannerToShow {

    data object Nothing: BannerToShow()
    data object Subscribe: BannerToShow()
    data object Purchase: BannerToShow()
    class Promote(val app: CrossPromoBannerApp): BannerToShow()
}

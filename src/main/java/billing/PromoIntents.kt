package billing

import android.app.Activity
import android.content.Intent
import app.billing.GooglePlayIntentBuilder

object PromoIntents {
    /**
     * A nested object, so Java calls PromoIntents.Factory.create(...) as a static method.
     */
    object Factory {
        /** The Google Play page of [packageName], tagged with utm_source [referrer] and utm_campaign [campaign]. */
        @JvmStatic
        fun create(activity: Activity, packageName: String, referrer: String, campaign: String): Intent =
            GooglePlayIntentBuilder.getForCampaign(activity, packageName, referrer, campaign)
    }
}

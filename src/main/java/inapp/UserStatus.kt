package inapp

/**
 * The user's paid state; [value] is sent as the user property "user_status".
 */
enum class UserStatus(val value: String) {
    /**
     * These strings are reported; renaming them changes analytics data.
     */
    FREE("free"),
    NO_ADS("no_ads"),
    PREMIUM("premium"),
    NO_ADS_PREMIUM("no_ads_premium"),
    CANCELED("canceled"),
}

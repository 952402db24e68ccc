/*
 * Reads the developer options and always-finish-activities global settings, counting any nonzero
 * value as on and an unset one, which defaults to 0, as off.
 */
package developer

import android.content.Context
import android.provider.Settings

class DeveloperSettings(val isDeveloperModeEnabled: Boolean, val isDontKeepActivitiesEnabled: Boolean)

fun getDeveloperSettings(context: Context) = DeveloperSettings(
    Settings.Global.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0,
    Settings.Global.getInt(context.contentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0,
)

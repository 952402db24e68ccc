package session

import com.zenrolio.foundation.android.ApplicationDelegateBase

/**
 * Reads isNewUser from the application's user settings on each call.
 */
object SessionInfo {
    /** True in the user's first session, reported with the first banner of the process. */
    @JvmStatic
    fun isFlagged(): Boolean = ApplicationDelegateBase.getInstance().getUserSettings().isNewUser
}

/*
 * Runnable that shows a toast with the given text and duration, for posting to a Handler.
 */
package billing

import android.widget.Toast

import com.zenrolio.foundation.android.ApplicationDelegateBase

internal class ShowToast(
    private val base: ApplicationDelegateBase,
    private val message: String,
    private val duration: Int
) : Runnable {
    override fun run() {
        Toast.makeText(base, message, duration).show()
    }
}

package email

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.zenrolio.foundation.android.IntentGuard

import logging.logError

/**
 * Hands an e-mail to the user's mail app; it is sent only when the user sends it there.
 */
object EmailSender {
    fun send(context: Context, email: String, subject: String, body: String) {
        // ACTION_SENDTO with a mailto: uri targets mail apps; the address goes in EXTRA_EMAIL.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        IntentGuard.getInstance().track(intent)
        // Without a mail app the error is only logged and the caller is not told.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            logError(e)
        }
    }
}

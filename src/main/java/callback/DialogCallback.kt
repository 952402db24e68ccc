package callback

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.ResultReceiver
import kotlinx.parcelize.Parcelize

/**
 * Reports the button pressed in an InteractionDialog back to whoever built its config; it travels
 * in the config's parcel and answers on the main thread.
 */
@Parcelize
class DialogCallback(private val receiver: ResultReceiver) : Parcelable {
    /**
     * The receiver uses the main looper, so the lambda runs there whichever thread sends.
     */
    constructor(onButtonClicked: (isPositive: Boolean) -> Unit) : this(object : ResultReceiver(Handler(Looper.getMainLooper())) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) = onButtonClicked(resultCode == POSITIVE)
    })

    /**
     * Only 1 counts as positive; any other result code reads as negative.
     */
    fun onButtonClicked(isPositive: Boolean) = receiver.send(if (isPositive) POSITIVE else NEGATIVE, null)

    private companion object {
        const val POSITIVE = 1
        const val NEGATIVE = 0
    }
}

/*
 * Turns plain string arguments, whose error messages are tagged as coming from a Unity library,
 * into calls on the app's logging and user-property services. Errors arrive as a message plus a
 * newline-separated stack trace and are rebuilt into a Throwable. Events arrive as a name plus an
 * optional JSON object of parameters. The methods are JVM static so non-Kotlin callers can reach
 * them without the object instance.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.logger

import androidx.annotation.Keep
import com.zenrolio.foundation.android.ApplicationDelegateBase
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import logging.logError
import logging.logEvent

@Keep
object LoggerPlugin {

    @JvmStatic
    fun LogError(
        message: String,
        stackTrace: String,
    ) = logError(generateException(message, stackTrace))

    @JvmStatic
    fun LogEvent(
        event: String,
        parameters: String,
    ) {
        // An empty string skips JSON decoding; otherwise the text must decode as a JSON object of
        // string to string, such as {"level":"3"} giving one parameter level=3, or the decode
        // throws.
        if (parameters.isEmpty()) logEventInternal(event)
        else logEventInternal(event, Json.decodeFromString<Map<String, String>>(parameters))
    }

    @JvmStatic
    fun LogUserProperty(
        property: String,
        parameter: String,
    ) = ApplicationDelegateBase.getUserPropertyLogger().setUserProperty(property, parameter)

    private fun generateException(
        message: String,
        stackTrace: String,
    ): Throwable {
        // Each trace line becomes one frame whose method name is the line text with a fixed
        // trailing location marker cut off; class, file and line number are placeholders.
        val stackTraceStack =
            stackTrace.split('\n')
                .map { it.removeSuffix("(at <00000000000000000000000000000000>:0)") }
                .map { StackTraceElement("EmptyClass", it, "EmptyFile", 0) }
                .toTypedArray()
        // Replacing the stack trace makes error reports show the passed frames rather than this
        // Kotlin call site.
        return Throwable("Unity Library: $message").apply {
            this.stackTrace = stackTraceStack
        }
    }

    private fun logEventInternal(
        event: String,
        parameters: Map<String, String>,
    ) = logEvent(event) {
        parameters.forEach { (key, value) ->
            addParam(stringParam(name = key, value = value))
        }
    }

    private fun logEventInternal(event: String) = logEvent(event)
}

/*
 * Builds events from a name plus parameters gathered by a ParamSink lambda, and sends them through
 * one usage logger taken from the application delegate.
 */
package logging

import analytics.events.Event
import analytics.events.UsageLogger
import com.zenrolio.foundation.android.ApplicationDelegateBase

/**
 * This gives the same result as newEvent, with parameters kept in the order the lambda added them.
 */
fun buildEvent(name: String, paramsConfig: ParamSink.() -> Unit = { }): Event {
    val paramBuilder = ParamBuilder()
    paramBuilder.paramsConfig()

    return Event(name, *paramBuilder.parameters.toTypedArray())
}

fun newEvent(name: String, paramsConfig: ParamSink.() -> Unit = {}): Event {
    val paramBuilder = ParamBuilder()
    paramBuilder.paramsConfig()
    return Event(name, *paramBuilder.parameters.toTypedArray())
}

private fun createLogger() = ApplicationDelegateBase.getUsageLogger()

/**
 * The logger lookup runs on the first logError or sendEvent call, and its result is reused after
 * that.
 */
private val loggerHolder = lazy { createLogger() }

private val logger: UsageLogger by loggerHolder

fun logError(error: Throwable) = logger.logException(error)

fun sendEvent(event: Event) = logger.log(event)

fun logEvent(name: String, paramsConfig: ParamSink.() -> Unit = {}) {
    val event = newEvent(name, paramsConfig)
    sendEvent(event)
}

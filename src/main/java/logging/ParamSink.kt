/*
 * Gives event-building lambdas helpers that turn a key and a string or long value into an
 * EventParam, and the put helpers route them through addParam.
 */
package logging

import analytics.events.EventParam

interface ParamSink {
    fun String.param(value: String): EventParam = EventParam.ofString(this, value)

    fun String.param(value: Long): EventParam = EventParam.ofLong(this, value)

    fun addParam(param: EventParam)

    /**
     * This only creates the parameter, and it is added only if passed to addParam.
     */
    fun stringParam(name: String, value: String): EventParam = EventParam.ofString(name, value)

    fun putString(key: String, value: String) {
        addParam(key.param(value))
    }

    fun putLong(key: String, value: Long) {
        addParam(key.param(value))
    }
}

/*
 * Collects parameters passed to addParam into a list, in call order, for the event builders.
 */
package logging

import analytics.events.EventParam

class ParamBuilder : ParamSink {
    val parameters = mutableListOf<EventParam>()

    override fun addParam(param: EventParam) {
        parameters.add(param)
    }
}

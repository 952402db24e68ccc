/*
 * Builds the analytics event for each app-open ad stage, which the manager then sends with
 * sendEvent. Only two events carry a parameter. The failure event adds the error code only when
 * one is given. The continue-to-app event adds a bucketed duration measured from the display time
 * to the moment the event is built.
 */
package com.zenrolio.foundation.android.advertising.appopen

import analytics.events.DurationBuckets
import logging.ParamSink
import logging.newEvent

internal object AppOpenAdEvents {
    fun displayEvent() = newEvent("AppOpenAdsDisplay")

    fun requestEvent() = newEvent("AppOpenAdsRequest")

    fun clickEvent() = newEvent("AppOpenAdsClick")

    fun loadEvent() = newEvent("AppOpenAdsLoad")

    fun failEvent(errorCode: Int?) = newEvent("AppOpenAdsFail") {
        addErrorParam(errorCode)
    }

    fun continueToAppEvent(displayTime: Long) = newEvent("AppOpenAdsContinueToApp") {
        addTimeRange(displayTime)
    }

    private fun ParamSink.addTimeRange(displayTime: Long) {
        // Elapsed time is read when the event is created, so building it at dismissal measures how
        // long the ad stayed on screen.
        val timeRange = DurationBuckets.bucketDurationMillis(System.currentTimeMillis() - displayTime)
        addParam(stringParam("timeRange", timeRange))
    }

    private fun ParamSink.addErrorParam(errorCode: Int?) {
        errorCode?.also { addParam(stringParam("error", it.toString())) }
    }
}

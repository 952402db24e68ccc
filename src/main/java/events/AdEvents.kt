/*
 * Builds interstitial analytics events and keeps an in-memory bus of user actions.
 */
package events

import analytics.events.Event
import com.zenrolio.foundation.advertising.mediation.AdStatus
import logging.newEvent
import logging.sendEvent

/**
 * E.g. isPoststitial true gives event names PoststitialStatus and PoststitialFail.
 */
private fun prefix(isPoststitial: Boolean) = if (isPoststitial) "Poststitial" else "Interstitial"

object StatusEvents {
    /**
     * Sends at once, while fail only builds its event and leaves sending to the caller.
     */
    @JvmStatic
    fun sendStatus(type: AdStatus.Type, adUnitId: String, isPoststitial: Boolean, mediatedName: String?) =
        sendEvent(newEvent("${prefix(isPoststitial)}Status") {
            putString("ad_unit", adUnitId)
            putString("status", type.toString())
            // network is added only when a mediated name is known.
            mediatedName?.let { putString("network", it) }
        })
}

object FailEvents {
    @JvmStatic
    fun fail(adUnitId: String, isPoststitial: Boolean, errorCode: Int): Event =
        newEvent("${prefix(isPoststitial)}Fail") {
            putString("ad_unit", adUnitId)
            putString("error", errorCode.toString())
        }
}

/** The event sent when an ad-removal offer is clicked. */
class PurchaseClickEvent(name: String) : Event(name)

/** A small bus of user actions other parts react to. */
object UserActions {
    enum class Action { GoToAppStore }

    private val subscribers = HashMap<Action, MutableList<() -> Unit>>()

    fun subscribe(action: Action, block: () -> Unit) {
        // Blocks are kept in subscribe order and duplicates are not removed, so one block
        // subscribed twice runs twice.
        subscribers.getOrPut(action) { ArrayList() }.add(block)
    }

    @JvmStatic
    fun post(action: Action) {
        subscribers[action]?.forEach { it() }
    }
}

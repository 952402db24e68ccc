/*
 * Receives the consent result, then learns whether a privacy options menu item should be offered.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.consent.plugin

import androidx.annotation.Keep

@Keep
interface ConsentListener {

    fun onMenuItem(isRequired: Boolean)

    fun onReceive()
}

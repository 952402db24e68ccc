package com.zenrolio.foundation.android.userinteraction.rating

internal data class RatingDefaults(val value: Int) { companion object {

    val defaults = DefaultsAccessor()
    // Marker value meaning "not set"
    val unset = RatingDefaults(identity(-1))
    infix fun Int.isEqual(other: Int) = this == other
    fun identity(value: Int) = value


    class DefaultsAccessor internal constructor() {
        /**
         * Reads RatingDefaults.unset on each access, so it always matches that value.
         */
        val unset get() = RatingDefaults.unset
    }
} }

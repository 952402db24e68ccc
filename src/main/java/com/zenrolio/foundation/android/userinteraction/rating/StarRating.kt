package com.zenrolio.foundation.android.userinteraction.rating

/** The stars picked on the rating screen, one to five; unset before the first pick. */
internal data class StarRating(val value: Int) { companion object {

    val defaults = DefaultsAccessor()
    // Marker value meaning "not set"
    val unset = StarRating(identity(-1))
    infix fun Int.isEqual(other: Int) = this == other
    fun identity(value: Int) = value


    class DefaultsAccessor internal constructor() {
        /**
         * Reads StarRating.unset on each access, so it always matches that value.
         */
        val unset get() = StarRating.unset
    }
} }

/*
 * Maps a stored integer back to a rating choice; any unknown value yields NONE.
 */
package rating

internal enum class RatingChoice(val value: Int) {

    NONE(0),

    RATE_APP(1),

    FEEDBACK(2);

    companion object {

        fun fromValue(value: Int) = RatingChoice.entries.firstOrNull { it.value == value } ?: NONE
    }
}

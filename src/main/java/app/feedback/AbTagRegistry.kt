/*
 * Builds A/B-test tags for feedback reports from a process-wide map of test names to group values.
 * FeedbackReport calls buildTagString when it assembles its header.
 */
package app.feedback

import java.util.Locale

object AbTagRegistry {
    private val abTests = mutableMapOf<String, Map<String, String?>>()
    private var darkMode: Boolean = false

    /**
     * Yields initials: split before uppercase, space or underscore, so
     * "darkMode" becomes "DM".
     */
    private fun String.toAbbreviation() = split(Regex("(?=[\\p{Lu} _])"))
        .filter { it.isNotBlank() }
        .map { it.replace(' ', '_') }
        .joinToString("") { it.first().uppercase(Locale.ROOT) }

    /**
     * A null value gives an empty string, but buildTagString filters out null and empty values
     * before this is called.
     */
    private fun Map.Entry<String, String?>.formatEntry() = value?.toAbbreviation() ?: ""

    fun buildTagString(): String = buildString {
        abTests.forEach { (testName, groups) ->
            val groupString =
                groups.entries.filter { entry -> !entry.value.isNullOrEmpty() }.joinToString("|") { entry ->
                    entry.formatEntry()
                }
            // A test whose groups are all null or empty adds nothing, so with no such test the
            // result is "".
            if (groupString.isNotEmpty()) {
                // For example, with darkMode false, test "darkMode" and group value "newLayout",
                // this gives "[Ab:O|DM|NL]".
                val darkOrOriginal = if (darkMode) "N" else "O"
                append("[Ab:$darkOrOriginal|${testName.toAbbreviation()}|$groupString]")
            }
        }
    }
}

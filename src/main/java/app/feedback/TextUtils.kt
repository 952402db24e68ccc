/*
 * Turns HTML into plain text, and reduces text to the uppercased first letters of at most four
 * whitespace-separated words.
 */
package app.feedback

import androidx.core.text.HtmlCompat

private fun String.parseHtmlText(): String = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()

/**
 * For example, "a b c d e" gives "ABCD", and blank input gives "".
 */
private fun String.collectInitials() = split("\\s+".toRegex()).filter { it.isNotEmpty() }.take(4).map { it[0].uppercaseChar() }.joinToString("")

fun String.toInitials() = collectInitials()

fun String.stripHtml() = parseHtmlText()

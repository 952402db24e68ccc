/*
 * Persists the issue-selected flag in the application's default shared preferences through a
 * boolean preference delegate, so it outlives the process.
 */
package app.feedback

import prefs.boolean

import androidx.preference.PreferenceManager

import com.zenrolio.foundation.android.ApplicationDelegateBase

internal class IssueSelectionStore : IssueSelection {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegateBase.getInstance())

    override var issueWasSelected: Boolean by prefs.boolean { "wasIssueSelected" }
}

package app.feedback

/**
 * Whether the user has picked an issue in the feedback questionnaire.
 */
interface IssueSelection {
    /**
     * Has no default; each implementer keeps and updates its own flag.
     */
    var issueWasSelected: Boolean
}

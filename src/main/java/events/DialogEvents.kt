package events

/**
 * Posted on interaction.InteractionEvents when an InteractionDialog is shown and closed.
 */
object DialogShownEvent

/**
 * Data-less singletons; listeners match them by identity.
 */
object DialogClosedEvent

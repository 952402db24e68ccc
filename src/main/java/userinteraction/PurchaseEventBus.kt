package userinteraction

/**
 * The paywall posts its outcome on the app's one event bus.
 */
typealias PurchaseEventBus = interaction.InteractionEvents

/*
 * Internal IllegalStateException subtype; handlers catching IllegalStateException also catch it.
 */
package com.zenrolio.foundation.android.userinteraction.utils

internal class ConfigurationMissingException(message: String) : IllegalStateException(message)

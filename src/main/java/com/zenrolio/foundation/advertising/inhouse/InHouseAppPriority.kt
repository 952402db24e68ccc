/*
 * Groups cross-promoted apps; selection considers only apps in the current group.
 */
package com.zenrolio.foundation.advertising.inhouse

enum class InHouseAppPriority {
    High,
    Medium,
    Low,
    Disabled,
}

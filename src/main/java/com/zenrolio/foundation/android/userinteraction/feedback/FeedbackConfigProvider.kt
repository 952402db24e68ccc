package com.zenrolio.foundation.android.userinteraction.feedback

/**
 * Implemented by the application when FeedbackActivity.launch is called without a config.
 */
interface FeedbackConfigProvider {
    /**
     * Non-null, so the screen always gets a config from here.
     */
    fun feedbackConfig(): FeedbackConfig
}

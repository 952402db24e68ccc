package com.zenrolio.foundation.android

object ZenrolioExceptionHandler {
    /**
     * Drops the frames of Play services' dynamite module loader, which tell nothing of the fault.
     */
    @JvmStatic
    fun fixDynamiteStackTrace(throwable: Throwable): Throwable = throwable.apply {
        // Changes and returns the same throwable; frames of its cause are left as they are.
        stackTrace = stackTrace.filterNot { it.className.startsWith("com.google.android.gms.dynamite.") }.toTypedArray()
    }

    @JvmStatic
    fun prepareForReporting(throwable: Throwable): Throwable = fixDynamiteStackTrace(throwable)
}

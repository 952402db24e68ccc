package diagnostics

/** True when some frame is [methodName] of [className]. */
fun Array<StackTraceElement>.containsFrame(className: String, methodName: String) =
    any { it.className == className && it.methodName == methodName }

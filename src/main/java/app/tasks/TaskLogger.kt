/*
 * Logs task queue activity at fine level and formats nanosecond durations into fixed-width µs, ms
 * or s text.
 */
package app.tasks

fun logTask(task: Task, queue: TaskQueue, name: String) {
    writeLog(task, queue, name)
}

fun formatDuration(d: Long): String {
    // Values are rounded half away from zero, so 999499 shows as 999 µs and 999500 shows as 1 ms.
    val s = when {
        d <= -999500000 -> "${(d - 500000000) / 1000000000} s "
        d <= -999500 -> "${(d - 500000) / 1000000} ms"
        d <= 0 -> "${(d - 500) / 1000} µs"

        d < 999500 -> "${(d + 500) / 1000} µs"
        d < 999500000 -> "${(d + 500000) / 1000000} ms"
        else -> "${(d + 500000000) / 1000000000} s "
    }
    return String.format("%6s", s)
}

private fun writeLog(task: Task, queue: TaskQueue, name: String) {
    LogManager.logger().fine("${queue.getName()} ${String.format("%-22s", name)}: ${task.getName()}")
}

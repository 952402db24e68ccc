package app.tasks

/**
 * A named queue of tasks; the name leads each task log line.
 */
class TaskQueue(private val name: String) {
    /**
     * A plain function, so Kotlin and Java callers both call getName().
     */
    fun getName() = name
}

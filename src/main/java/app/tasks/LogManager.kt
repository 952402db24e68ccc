/*
 * Hands out one shared logger named after the task queue class.
 */
package app.tasks

import java.util.logging.Logger

object LogManager {
    private val logger = Logger.getLogger(TaskQueue::class.java.name)

    fun logger(): Logger = logger
}

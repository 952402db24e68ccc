package app.tasks

abstract class Task(private val name: String, private val isRepeatable: Boolean = true) {
    /*
     * Current queue that this task is in
     */
    private var queue: TaskQueue? = null

    /*
     * Scheduled time of this task
     */
    private var scheduledTime: Long = -1

    fun isRepeatable() = isRepeatable
    abstract fun getPeriod(): Long

    fun getName() = name
    fun getScheduledTime() = scheduledTime
    fun getQueue() = queue

    /**
     * Sets current queue for this task.
     * Throws IllegalStateException if the task already is in some queue.
     * Returns immediately if the task is already in the provided queue.
     */
    fun setQueue(queue: TaskQueue) {
        // Identity check, so re-adding to the same queue is a no-op, not an error.
        if (this.queue === queue) return
        // A task belongs to at most one queue. Nothing here clears the field, so the first queue
        // sticks for the task's lifetime.
        if (this.queue != null) throw IllegalStateException("task is in multiple queues")
        this.queue = queue
    }

    /**
     * Sets the time at which the task should be executed
     */
    fun setScheduledTime(time: Long) {
        // No check against the period or the current time. Any value is stored.
        scheduledTime = time
    }

    override fun toString() = name
}

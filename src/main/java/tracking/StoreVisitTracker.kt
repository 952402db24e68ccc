package tracking

/**
 * Remembers that the user left for the store, until the app is back.
 */
class StoreVisitTracker private constructor() {
    var isInStore = false
        private set

    fun markLeaving() {
        isInStore = true
    }

    fun markReturned() {
        isInStore = false
    }

    companion object {
        /**
         * One process-wide instance; the flag starts false again when the process restarts.
         */
        private val instance = StoreVisitTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}

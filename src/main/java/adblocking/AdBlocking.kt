package adblocking

/** When set, ad units report no fill instead of requesting ads. */
object AdBlocking {
    /**
     * Java callers use AdBlocking.isBlocked() and setBlocked() without going through INSTANCE.
     */
    @JvmStatic
    var isBlocked = false
}

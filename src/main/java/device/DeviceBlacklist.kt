package device

/** Devices on which no ads are loaded; no device is listed. */
object DeviceBlacklist {
    /**
     * Always false, so ads load on every device.
     */
    @JvmStatic
    fun isBlacklisted(): Boolean = false
}

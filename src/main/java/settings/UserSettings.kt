package settings

/**
 * Implemented by SessionCounter from stored session counts.
 */
interface UserSettings {
    val launchCount: Int

    /**
     * Time of the first launch, epoch ms.
     */
    val installDate: Long

    val isNewUser: Boolean
}

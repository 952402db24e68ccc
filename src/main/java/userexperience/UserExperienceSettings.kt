/*
 * The session count and first launch time a caller reads.
 */
package userexperience

interface UserExperienceSettings {
    fun getSessionCount(): Int

    fun getFirstLaunchTime(): Long
}

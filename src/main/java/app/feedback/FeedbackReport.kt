/*
 * Assembles a feedback message: a header of bracketed app, device, locale, A/B-test, theme,
 * rating, subject and tag fields, then a separator and the user's text. App and device details and
 * the timestamp are captured once, at construction. buildReport reads them together with the
 * current AbTagRegistry tags each time it is called.
 */
package app.feedback

import appinfo.AppInfo
import localization.LocaleProvider

import android.content.Context
import android.content.res.Configuration
import android.os.Build

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FeedbackReport(
    context: Context,
    private val subjectResId: Int = -1,
    private val messageBody: String = "",
    private val tags: List<String>? = null,
    private val ratingValue: Int = -1,
    private val themeName: String = "",
) {
    private val subject: String
    private val appName = AppInfo.getAppName(context)
    private val versionCode = AppInfo.getVersionCode(context)
    private val appIdentifier = AppInfo.getAppIdentifier(context)
    private val locale = LocaleProvider.getInstance().getLocale()
    private val osVersion = Build.VERSION.RELEASE
    private val deviceModel: String = Build.MODEL
    private val deviceManufacturer: String = Build.MANUFACTURER
    private val installer: String = AppInfo.getInstallingPackageName(context)
    /**
     * Records construction time, not buildReport time. The month is not zero-padded.
     */
    private val timestamp = SimpleDateFormat("dd.M.yyyy, HH:mm:ss", Locale.US).format(Date())

    init {
        subject = if (subjectResId == -1) ""
        else context.createConfigurationContext(Configuration(context.resources.configuration).apply {
            setLocale(Locale.ENGLISH)
        }).getString(subjectResId).stripHtml().toInitials()
    }

    private fun trimString(str: String) = str.trim()

    /**
     * A null or empty list gives "". Otherwise each tag is trimmed and bracketed, so [" ui ",
     * "crash"] becomes "[ui][crash]".
     */
    private fun buildTagsString(tags: List<String>?): String = tags.takeIf { !it.isNullOrEmpty() }
        ?.joinToString(separator = "][", prefix = "[", postfix = "]") { trimString(it) } ?: ""

    fun buildReport() = buildString {
        val tagsStr = buildTagsString(tags)
        val installerStr = if (installer.isNotEmpty()) "[$installer]" else ""
        val abTagsStr = AbTagRegistry.buildTagString()
        val themeNameStr = if (themeName.isNotEmpty()) "[T:$themeName]" else ""
        val rateFeedbackStr = if (ratingValue != -1) "[RF]" else "[F]"
        val subjectStr = if (subject.isNotEmpty()) "[$subject]" else ""
        append(
            "PLEASE DON’T REMOVE - [$appName, $versionCode]" + "[Android $osVersion]" + "[$deviceManufacturer " + "$deviceModel]" + installerStr + "[$timestamp]" + "[$locale]" + abTagsStr + themeNameStr + rateFeedbackStr + subjectStr + tagsStr + " \n " + "------------------------------ \n\n " + messageBody
        )
    }

    fun getReportId() = "$appIdentifier-$appName"
}

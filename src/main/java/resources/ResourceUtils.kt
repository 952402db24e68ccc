package resources

import android.content.Context
import android.content.res.Resources

object ResourceUtils {
    /** True when the string resource resolves to a non-empty text for the current locale. */
    @JvmStatic
    fun hasResource(context: Context, resId: Int): Boolean =
        try {
            // A resource that resolves to empty text counts as missing; only NotFoundException is
            // caught.
            context.getString(resId).isNotEmpty()
        } catch (e: Resources.NotFoundException) {
            false
        }
}

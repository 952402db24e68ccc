/*
 * Reads theme attribute values from a Context. resolveTypedValue fills a TypedValue, and the other
 * helpers turn that into a color, a color list, a dimension or a typeface.
 */
package app.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.util.TypedValue

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat

/**
 * Returns the raw data word, which for a color attribute is the ARGB int. With resolveRefs true,
 * references are followed to the final value.
 */
@ColorInt
fun Context.resolveAttributeData(
    @AttrRes attr: Int,
    outValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true,
) = resolveTypedValue(attr, outValue, resolveRefs).data

/**
 * Produces a list with one color for every state.
 */
fun Context.resolveColorStateList(
    @AttrRes attr: Int,
    outValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true,
) = ColorStateList.valueOf(resolveAttributeData(attr, outValue, resolveRefs))

/**
 * getDimension uses the display metrics to convert the attribute's unit into pixels, as a float.
 */
fun Context.resolveDimension(
    @AttrRes attr: Int,
    outValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true,
) = resolveTypedValue(attr, outValue, resolveRefs).getDimension(resources.displayMetrics)

fun Context.resolveTypedValue(
    @AttrRes attr: Int,
    outValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true,
): TypedValue {
    // outValue is filled in place and returned, so a TypedValue supplied by the caller is reused.
    theme.resolveAttribute(attr, outValue, resolveRefs)
    return outValue
}

fun Context.resolveTypeface(): Typeface {
    val typedValue = resolveTypedValue(android.R.attr.fontFamily)
    // An unset fontFamily gives the default typeface. A font resource id is loaded and must
    // resolve, or checkNotNull throws. Otherwise the attribute's string is used as a family name.
    return when (typedValue.type) {
        TypedValue.TYPE_NULL -> Typeface.DEFAULT
        else -> {
            typedValue.resourceId.takeIf { it != 0 }?.let { resourceId ->
                checkNotNull(ResourcesCompat.getFont(this, resourceId))
            } ?: Typeface.create(typedValue.string.toString(), Typeface.NORMAL)
        }
    }
}

package typeface

import android.content.Context
import android.graphics.Typeface
import androidx.core.graphics.TypefaceCompat

/**
 * Numeric weight on the 100..1000 scale that createTypeface takes; 500 is medium.
 */
enum class FontWeight(val weight: Int) {
    MEDIUM(500),
}

/**
 * The base face in the given weight (100..1000), upright.
 */
fun createTypeface(context: Context, base: Typeface?, weight: Int): Typeface =
    TypefaceCompat.create(context, base, weight, false)

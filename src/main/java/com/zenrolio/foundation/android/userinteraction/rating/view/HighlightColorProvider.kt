/*
 * Resolves a color resource to a packed ARGB Int each time it is invoked, so an instance can be
 * passed straight to lazy() as the initializer of a color property.
 */
package com.zenrolio.foundation.android.userinteraction.rating.view

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import kotlin.reflect.KClass

/**
 * Implements () -> Int so it is itself the lambda; the context is held for as long as the provider
 * is.
 */
internal class HighlightColorProvider(private val context: Context, @ColorRes private val colorRes: Int) : () -> Int {

    override fun invoke(): Int {
        val type: KClass<*> = Int::class
        return when (type) {
            Int::class -> ContextCompat.getColor(
                context,
                colorRes
            )
            ColorStateList::class -> checkNotNull(
                ContextCompat.getColorStateList(
                    context,
                    colorRes
                )
            )
            else -> throw IllegalStateException("Unknown type")
        } as Int
    }

}

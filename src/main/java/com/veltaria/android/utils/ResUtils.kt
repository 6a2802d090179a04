/*
 * Resolves string, drawable and color resources. Strings are formatted with their arguments, and
 * drawables and colors use the theme-aware Resources call when the Device API check passes.
 */
package com.veltaria.android.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import java.util.IllegalFormatException
import java.util.Locale

object ResUtils {
    fun getString(context: Context, id: Int, vararg formatArgs: Any?): String {
        val resources: Resources = context.resources
        return getString(resources, id, *formatArgs)
    }

    /**
     * A mismatch between the resource's placeholders and formatArgs is rethrown as
     * IllegalArgumentException carrying the default locale, because the resource text picked, and
     * so its placeholders, depends on that locale.
     */
    fun getString(resources: Resources, id: Int, vararg formatArgs: Any?): String {
        try {
            return resources.getString(id, *formatArgs)
        } catch (e: IllegalFormatException) {
            throw IllegalArgumentException(
                "Failed to format the string resource! " +  "The user locale is:" + Locale.getDefault().toString(), e)
        }
    }

    @JvmStatic
    fun getDrawable(context: Context, drawableRes: Int): Drawable {
        return if (Device.hasLollipopApi()) context.resources.getDrawable(drawableRes, context.theme) else context.resources.getDrawable(drawableRes) // NOSONAR
    }

    @JvmStatic
    fun getColor(context: Context, colorRes: Int ): Int {
        return if (Device.hasMarshmallowApi()) context.resources.getColor(colorRes, context.theme)
            else context.resources.getColor(colorRes) // NOSONAR
    }

}

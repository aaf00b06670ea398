package com.zennorix.iconify

import android.content.Context
import android.graphics.Typeface
import com.joanzapata.android.iconify.Iconify as FontAwesome

/**
 * The icon font: FontAwesome as the served android-iconify ships it.
 */
object Iconify {

    @JvmStatic
    fun getTypeface(context: Context): Typeface = FontAwesome.getTypeface(context)

    /**
     * The icons this library shows; each is the FontAwesome glyph of the same name.
     */
    @Suppress("EnumEntryName")
    enum class IconValue {
        fa_star, fa_star_o, fa_star_half_o, fa_trash, fa_times_circle_o, fa_arrow_left, fa_minus, fa_plus;

        val character: Char
            get() = FontAwesome.IconValue.valueOf(name).character()
    }
}

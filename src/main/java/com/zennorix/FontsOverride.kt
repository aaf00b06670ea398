/*
 * Swaps the platform's default typefaces for fonts loaded from assets. onApplicationCreate handles
 * monospace, sans-serif and serif in turn. For each non-null asset name, replaceFont writes the
 * loaded typeface into the static Typeface field of the same name. On API 21 to 27 it also writes
 * it into the private sSystemFontMap, so lookups by family name return it too. A failure for one
 * font is logged and the remaining fonts are still tried, and only reads of those fields or that
 * map made afterwards see the new fonts.
 */
package com.zennorix

import android.content.Context
import android.graphics.Typeface
import android.os.Build

import com.zennorix.Logcat.e

import java.lang.reflect.Field

object FontsOverride {
    /**
     * These values are looked up by reflection as field names on Typeface, so they must match the
     * static field names exactly.
     */
    private const val FONT_MONOSPACE = "MONOSPACE"
    private const val FONT_SANS_SERIF = "SANS_SERIF"
    private const val FONT_SERIF = "SERIF"

    fun onApplicationCreate(context: Context, fontAssetNameMonoSpace: String?, fontAssetNameSansSerif: String?, fontAssetNameSerif: String?) {
        setDefaultFont(context, FONT_MONOSPACE, fontAssetNameMonoSpace)
        setDefaultFont(context, FONT_SANS_SERIF, fontAssetNameSansSerif)
        setDefaultFont(context, FONT_SERIF, fontAssetNameSerif)
    }

    /**
     * A null asset name leaves that family untouched; a missing or unreadable asset makes
     * createFromAsset throw, which is caught and logged here.
     */
    private fun setDefaultFont(context: Context, staticTypefaceFieldName: String, fontAssetName: String?) {
        if (fontAssetName == null) {
            return
        }
        try {
            val newTypeface: Typeface = Typeface.createFromAsset(context.assets, fontAssetName)
            replaceFont(staticTypefaceFieldName, newTypeface)
        } catch (t: Throwable) {
            t.e()
        }
    }

    private fun replaceFont(staticTypefaceFieldName: String?, newTypeface: Typeface) {
        var fontFamilyName: String? = null
        // True when every system font family whose name contains fontFamilyName is replaced
        var containsFontFamilyName = false
        when (staticTypefaceFieldName) {
            FONT_MONOSPACE -> {
                containsFontFamilyName = false
                fontFamilyName = "monospace"
            }
            FONT_SANS_SERIF -> {
                containsFontFamilyName = true
                fontFamilyName = "sans-serif"
            }
            FONT_SERIF -> {
                containsFontFamilyName = false
                fontFamilyName = "serif"
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 28) {
                val field: Field = Typeface::class.java.getDeclaredField("sSystemFontMap")
                field.isAccessible = true
                val systemFontMap: MutableMap<String?, Typeface> = field.get(null) as MutableMap<String?, Typeface>
                // The loop walks this copy while writing into the live map. For sans-serif every
                // key containing "sans-serif" is replaced, so a key such as "sans-serif-light"
                // would get the same typeface; monospace and serif replace only their exact key.
                val cloneContent: MutableMap<String?, Typeface?> = HashMap(systemFontMap)
                if (containsFontFamilyName) {
                    for (currentFontFamilyName: String? in cloneContent.keys) {
                        if (currentFontFamilyName!!.contains(fontFamilyName!!)) {
                            systemFontMap[currentFontFamilyName] = newTypeface
                        }
                    }
                } else {
                    systemFontMap[fontFamilyName] = newTypeface
                }
                systemFontMap[fontFamilyName] = newTypeface
                field.set(null, systemFontMap)
            }
            // Any exception in the map branch, such as a null key failing the !! check, jumps past
            // this write, so the static field is then left unchanged as well.
            val field: Field = Typeface::class.java.getDeclaredField(staticTypefaceFieldName!!)
            field.isAccessible = true
            field.set(null, newTypeface)
        } catch (t: Throwable) {
            t.e()
        }
    }
}

package com.zennorix.operations

import android.content.Context

/**
 * Helpers that build strings with null arguments printed as empty text rather than as "null".
 */
object CharSequenceOp {
    @JvmStatic
    fun format(format: String, vararg objects: Any?): String? {
        if (
            ifEmptyLog(format, objects)
        ) {
            return null
        }
        // The spread copies the varargs, so blanking nulls never changes the caller's array.
        arrayOf(*objects).apply {
            for (i in indices) {
                if (this[i] == null) this[i] = ""
            }
        }.run {
            return java.lang.String.format(format, *this)
        }
    }

    @JvmStatic
    fun format(context: Context, resId: Int, vararg objects: Any?): String {
        // The null blanking matches format above; here an empty format is not checked.
        arrayOf(*objects).apply {
            for (i in indices) {
                if (this[i] == null) this[i] = ""
            }
        }.run {
            return context.getString(resId, *this)
        }
    }
}

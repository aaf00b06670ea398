package com.zennorix.operations

import com.zennorix.Logcat
import com.zennorix.app.AdvancedApplication
import java.lang.reflect.Array
import java.util.AbstractMap
import android.net.Uri
import android.provider.OpenableColumns

/**
 * Returns true when t was added, false when it was removed or is null; never returns null. Only
 * the first equal element is removed.
 */
fun <T> MutableList<T>.toggleListInclusion(t: T): Boolean? {
    if (ifNullLog(t)) {
        return false
    }

    if (t in this) {
        remove(t)
    } else {
        add(t)

        return true
    }

    return false
}


fun Uri.getFileName(): String {
    var result: String? = null

    if (scheme == "content") {
        AdvancedApplication.getContext().contentResolver.query(this, null, null, null, null).use {
            if (it != null && it.moveToFirst()) {
                result = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        }
    }

    // Non-content URIs, or a query with no row, fall back to the last path segment, e.g.
    // "/a/b/photo.jpg" gives "photo.jpg". A URI without a path throws here.
    if (result == null) {
        result = path!!

        val cut = result!!.lastIndexOf('/')
        if (cut != -1) {
            result = result?.substring(cut + 1)
        }
    }

    return FileOp.removeFileExtension(result!!)
}

/**
 * Null and unsupported types both give 0, so 0 does not mean empty. Arrays of any component type,
 * primitive ones included, are measured through reflection.
 */
fun Any?.getSize(): Int {
    if (this == null) {
        Logcat.i("null")
        return 0
    }

    var size = 0
    if (javaClass.isArray) {
        size = Array.getLength(this)
    } else if (this is Collection<*>) {
        size = this.size
    } else if (this is Map<*, *>) {
        size = this.size
    } else if (this is AbstractMap<*, *>) {
        size = this.size
    } else {
        Logcat.e("Unable to get size.", this::class.java)
    }

    return size
}

fun Boolean.ifTrueLog(expression: String) {
    if (this) {
        Logcat.e(expression, null, Logcat.StackTracesLoggingLevel.USEFUL_ONLY)
    }
}

/**
 * - Compare whether the receiver is in the objects received
 * e.g. 1.contain(1, 2, 3)
 */
fun <T> T.contain(vararg objects: T): Boolean {
    // Any null candidate makes the result false, even when another one matches.
    if (ifNullLog(*objects)) {
        return false
    }

    objects.forEach {
        if (!ifNullLog(it)) {
            if (it == this) {
                return true
            }
        }
    }

    return false
}

/**
 * Add a unique flag to an int containing flags
 * e.g.
 *
 * one = 1
 * two = 2
 * three = 3
 *
 * completeFlags = addFlag(two, two)
 * if (isFlagAdded(one, completeFlags)) log("one exists")
 * if (isFlagAdded(two, completeFlags)) log("two exists")
 * if (isFlagAdded(three, completeFlags)) log("three exists")
 *
 ***/
fun addFlag(flag: Int, flags: Int) = flags or flag

/**
 * Return whether a unique flag exists in an int containing flags
 * e.g.
 *
 * one = 1
 * two = 2
 * three = 3
 *
 * completeFlags = addFlag(two, two)
 * if (isFlagAdded(one, completeFlags)) log("one exists")
 * if (isFlagAdded(two, completeFlags)) log("two exists")
 * if (isFlagAdded(three, completeFlags)) log("three exists")
 *
 ***/
fun isFlagAdded(flag: Int, flags: Int) = flag and flags != 0

/**
 * Remove the bits of [flags] from [flag]
 ***/
fun removeFlag(flag: Int, flags: Int) = flag and flags.inv()

package com.zennorix.operations

import android.widget.EditText
import com.zennorix.Logcat
import org.json.JSONArray
import org.json.JSONObject

/**
 * is null
 */
fun isNull(vararg items: Any?): Boolean {
    return test(
        isCheckingEmptiness = false,
        isLogging = false,
        *items
    )
}

/**
 * is null (with log)
 */
fun ifNullLog(vararg items: Any?): Boolean {
    return test(
        isCheckingEmptiness = false,
        isLogging = true,
        *items
    )
}

/**
 * is empty
 */
fun isEmpty(vararg items: Any?): Boolean {
    return test(
        isCheckingEmptiness = true,
        isLogging = false,
        *items
    )
}

/**
 * is empty (with log)
 */
fun ifEmptyLog(vararg items: Any?): Boolean {
    return test(
        isCheckingEmptiness = true,
        isLogging = true,
        *items
    )
}

/**
 * if not null
 */
fun <T : Any> ifNotNull(item: T?, runIfNotNull: (T) -> Unit): T? {
    return if (isNull(item)) {
        null
    } else {
        // item is non-null here because isNull(item) just returned false.
        runIfNotNull(item!!)
        item
    }
}

/**
 * if all objects in [items] not null
 */
fun ifNotNull(items: Array<out Any?>, runIfNotNull: (Array<out Any?>) -> Unit) {
    if (!isNull(*items)) {
        runIfNotNull(items)
    }
}

/**
 * if not empty
 */
fun <T : Any> ifNotEmpty(item: T?, runIfNotEmpty: (T) -> Unit): T? {
    return if (!isEmpty(item)) {
        runIfNotEmpty(item!!)
        item
    } else {
        null
    }
}

/**
 * if not empty for all
 */
fun ifAllNotEmpty(items: Array<out Any?>, runIfNotEmpty: (Array<out Any?>) -> Unit) {
    // An empty array passes the check, so the block still runs.
    if (!isEmpty(*items)) {
        runIfNotEmpty(items)
    }
}

/**
 * is null (with log)
 */
fun Any?.ifNullLog(): Boolean = ifNullLog(this)

/**
 * is empty (with log)
 */
fun Any?.ifEmptyLog(): Boolean = ifEmptyLog(this)

/**
 * is not null
 */
fun <T> T.notNull(): T? {
    return if (ifNullLog(this)) {
        null
    } else {
        this
    }
}

/**
 * is not null
 */
fun <T : Any> T?.notNull(runIfNotNull: (T) -> Unit): T? {
    return if (!ifNullLog(this)) {
        runIfNotNull(this!!)
        this
    } else {
        null
    }
}

/**
 * is all not null
 */
fun allNotNull(items: Array<out Any?>, runIfNotNull: (Array<out Any?>) -> Unit) {
    if (!ifNullLog(*items)) {
        runIfNotNull(items)
    }
}

/**
 * if all not empty
 */
fun allNotEmpty(items: Array<out Any?>, runIfNotEmpty: (Array<out Any?>) -> Unit) {
    if (!ifEmptyLog(*items)) {
        runIfNotEmpty(items)
    }
}

/**
 * Returns the block's result, not the item, so null also comes back when the block itself returns
 * null.
 */
fun <T, R> T.notEmpty(runIfNotEmpty: (T) -> R?): R? {
    return if (isEmpty(this)) {
        null
    } else {
        runIfNotEmpty(this)
    }
}

/**
 * Can handle null, [CharSequence], [EditText], [Array], [Collection], [JSONArray], and [JSONObject]
 */
fun <T> T.notEmptyOrLog(): T? {
    return if (ifEmptyLog(this)) {
        null
    } else {
        this
    }
}

fun <T, R> T.notEmptyOrLog(runIfNotEmpty: (T) -> R?): R? {
    return if (ifEmptyLog(this)) {
        null
    } else {
        runIfNotEmpty(this)
    }
}

/**
 * Checks items in order and stops at the first null or, when checking emptiness, the first empty
 * one; later items are neither checked nor logged. With no items the result is false.
 */
private fun test(
    isCheckingEmptiness: Boolean,
    isLogging: Boolean,
    vararg items: Any?
): Boolean {
    items.forEachIndexed { i, it ->
        if (it == null) {
            if (isLogging) {
                // The logged position is 1-based, e.g. index 0 is reported as "1st".
                log(i + 1, "null")
            }

            return true
        } else if (isCheckingEmptiness && it.isEmpty()) {
            if (isLogging) {
                log(i + 1, "empty")
            }

            return true
        }
    }

    return false
}

private fun log(
    loggingIndex: Int,
    msg: String
) {
    Logcat.e("${loggingIndex.getPosition()} object is $msg")
}

/**
 * Works for [IntSize], [LongSize], [EditText], [CharSequence], [Array], [Collection], [Map], [JSONArray], and [JSONObject]
 * @return true if this is null or contains no elements; any other object is not considered empty.
 */
fun Any?.isEmpty(): Boolean {
    // Types not listed, numbers such as 0 included, are never empty. IntSize and LongSize are
    // matched first, so they decide for an object that is also a collection or map.
    return when (this) {
        null -> true
        is IntSize -> this.size == 0
        is LongSize -> this.size == 0L

        is EditText -> this.length() == 0
        is CharSequence -> this.length == 0

        is Array<*> -> this.size == 0
        is Collection<*> -> this.size == 0

        is Map<*, *> -> this.size == 0

        is JSONArray -> this.length() == 0
        is JSONObject -> this.length() == 0

        else -> false
    }
}

/**
 * Only 1 to 3 get their own suffix; e.g. 4 gives "4th".
 */
private fun Int.getPosition(): String {
    return when (this) {
        1 -> "1st"
        2 -> "2nd"
        3 -> "3rd"

        else -> "${this}th"
    }
}

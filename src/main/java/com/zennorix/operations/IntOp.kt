/*
 * Int helpers for ceiling division, parsing, parity, digit joining, exclusive ranges and clamping.
 */
package com.zennorix.operations

import com.zennorix.Logcat

fun Int.divideRoundUp(divisor: Int): Int {
    // Ceiling division for positive values: 7 and 2 give 8 / 2 = 4; a zero divisor is caught and
    // returns 0.
    return try {
        (this + divisor - 1) / divisor
    } catch (t: Throwable) {
        Logcat.e(t, Logcat.StackTracesLoggingLevel.USEFUL_ONLY)
        0
    }
}

fun Any.toInt(): Int? {
    return toString().toIntOrNull()
}

fun Int.isNumOdd(): Boolean {
    return this % 2 != 0
}

fun IntArray.concatenate(): String {
    val stringBuilder = StringBuilder()
    for (int in this)
        stringBuilder.append(int)

    return stringBuilder.toString()
}

fun Int.between(min: Int, max: Int): Boolean {
    return min + 1 <= this && max > this
}

fun Int.equalsAtLeastZero(): Int {
    return if (this < 0) 0 else this
}

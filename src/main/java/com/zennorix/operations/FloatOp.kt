/*
 * Float helpers for parsing any value, rounding, currency formatting through the Double overloads
 * and an open-range check.
 */
package com.zennorix.operations

import java.math.BigDecimal

fun Any?.toFloat(): Float? {
    if (ifNullLog(this)) {
        return null
    }

    return run {
        // Parses the value's toString text; non-numeric text gives null.
        toString().toFloatOrNull()
    }
}

fun Float.withGivenDecimalPlace(decimalPlace: Int): Float {
    // Rounds the decimal text rather than the binary value: 2.675f gives "2.675", which rounds to
    // 2.68.
    val bigDecimal = BigDecimal(toString()).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP)
    return bigDecimal.toFloat()
}

fun Float.formatCurrency(currency: String): String? {
    return this.toDouble().formatCurrency(currency)
}

fun Float.formatCurrencyWithoutDecimal(currency: String): String? {
    return this.toDouble().formatCurrencyWithoutDecimal(currency)
}

fun Float.between(min: Float, max: Float): Boolean {
    // Both bounds are exclusive, so a value equal to min or max gives false.
    return if (this > min && this < max) true else false
}

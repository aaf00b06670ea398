/*
 * Numeric helpers for rounding, converting any value to Double, tolerance and range checks, and
 * currency formatting with DecimalFormat patterns.
 */
package com.zennorix.operations

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs

fun Double.round(decimalPlaces: Int): Double {
    // BigDecimal(double) keeps the exact binary value. So 2.675, stored slightly below itself,
    // rounds to 2.67 at two places even with HALF_UP.
    var bd = BigDecimal(this)
    bd = bd.setScale(decimalPlaces, RoundingMode.HALF_UP)
    return bd.toDouble()
}

fun Any?.toDouble(): Double? {
    if (this.ifNullLog()) return null
    // "3.5" gives 3.5, the Int 4 gives 4.0 and "abc" gives null.
    return this!!.toString().toDoubleOrNull()
}

fun isDiffLarge(v0: Double, v1: Double, tol: Double): Boolean {
    return abs(v0 - v1) > tol
}

fun Double.formatCurrency(currency: String): String? {
    return this.formatCurrency(currency, "%1\$s#,##0.00;-%1\$s") // Positive and negative ("-") conditions.
}

fun Double.formatCurrencyWithoutDecimal(currency: String): String? {
    return this.formatCurrency(currency, "%1\$s#,##0;-%1\$s") // Positive and negative ("-") conditions.
}

fun Double.formatCurrency(currency: String, format: String): String? {
    var res: String? = null

    if (ifEmptyLog(currency)) return res

    // The currency text replaces every %1$s, so "$" gives "$#,##0.00;-$". Then 1234.5 formats as
    // "$1,234.50" and -3 as "-$3.00", using the default locale's symbols.
    val pattern: String = java.lang.String.format(format, currency)
    val df = DecimalFormat(pattern)
    res = df.format(this)

    return res
}

/**
 * Both bounds are exclusive.
 */
fun Double.between(min: Double, max: Double): Boolean {
    return this > min && this < max
}

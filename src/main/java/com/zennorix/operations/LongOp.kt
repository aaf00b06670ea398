/*
 * Long helpers for nullable text parsing, absolute difference over a tolerance, and a range check
 * exclusive at both ends.
 */
package com.zennorix.operations

import kotlin.math.absoluteValue

fun Any?.toLong(): Long? {
    if (ifNullLog(this)) return null
    return this!!.toString().toLongOrNull()
}

fun isDiffLarge(v0: Long, v1: Long, tol: Long): Boolean {
    val diff = v0 - v1
    return diff.absoluteValue > tol
}

fun Long.between(min: Long, max: Long): Boolean {
    return min + 1L <= this && max > this
}

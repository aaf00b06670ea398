/*
 * Contract for any type that exposes its size as a Long.
 */
package com.zennorix.operations

interface LongSize {
    val size: Long
}

/*
 * Contract for any type that exposes its size as an Int.
 */
package com.zennorix.operations

interface IntSize {
    val size: Int
}

/*
 * Holds a start value with an optional tag; equality and copying cover both fields.
 */
package com.zennorix

internal data class Timing
(
    val start: Long,
    val tag: String?
)

package com.zennorix

/**
 * Holds a start value and an optional tag, which may be null.
 */
private data class Timing
(
    val start: Long,
    val tag: String?
)

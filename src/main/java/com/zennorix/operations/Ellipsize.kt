package com.zennorix.operations

/**
 * Ordinals follow declaration order: START 0, END 1, MIDDLE 2.
 */
@Suppress("unused")
enum class Ellipsize {
    START, END, MIDDLE
}

package com.zennorix.getters

/**
 * Extracts an [O] from an [I]
 */
interface ObjectFieldExtractor<I, O> {
    fun get(x: I): O
}

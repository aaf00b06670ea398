package com.zennorix.getters

/**
 * Two values; ValuesSelector shows [second] when it is a String and hands on [first].
 */
data class Pair<A, B>(val first: A, val second: B)

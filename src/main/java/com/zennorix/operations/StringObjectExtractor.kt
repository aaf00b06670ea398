package com.zennorix.operations

import com.zennorix.getters.ObjectFieldExtractor

/**
 * Extracts a [T] from a [String]
 */
interface StringObjectExtractor<T> : ObjectFieldExtractor<String, T>

package com.zennorix.operations

import com.zennorix.getters.ObjectFieldExtractor

/**
 * Extracts a [String] from a [T]
 */
interface ObjectStringExtractor<T> : ObjectFieldExtractor<T, String>

/*
 * Iterates a list backwards without copying it: [1, 2, 3] yields 3, 2, 1.
 */
package com.zennorix

class Reversed<T>(private val original: List<T>) : Iterable<T> {
    override fun iterator(): Iterator<T> {
        // Starting at index size places the cursor after the last element, so the first previous()
        // returns the last item. remove() deletes the item last returned and throws if the backing
        // list does not support removal.
        val iterator = original.listIterator(original.size)
        return object : MutableIterator<T> {
            override fun hasNext(): Boolean = iterator.hasPrevious()
            override fun next(): T = iterator.previous()
            override fun remove() = (iterator as MutableListIterator<T>).remove()
        }
    }

    companion object {
        fun <T> reversed(original: List<T>): Reversed<T> = Reversed(original)
    }
}

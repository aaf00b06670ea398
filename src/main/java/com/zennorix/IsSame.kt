/*
 * Declares a single isSame comparison against another IsSame, whose meaning is left to each
 * implementer.
 */
package com.zennorix

interface IsSame {
    fun isSame(anotherObject: IsSame): Boolean
}

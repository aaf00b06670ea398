/*
 * A single boolean check that can be passed around and evaluated later.
 */
package com.zennorix

interface Condition {
    fun isTrue(): Boolean
}

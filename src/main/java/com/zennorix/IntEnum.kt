/*
 * Gives types an Int id, and IntEnum[values, id] returns the first entry in array order with that
 * id, or null when none matches or id is null.
 */
package com.zennorix

interface IntEnum {
    val id: Int

    companion object {
        operator fun <T: IntEnum> get(values: Array<T>, id: Int?): T? {
            for (t: T in values) {
                if (t.id == id) {
                    return t
                }
            }
            return null
        }
    }
}

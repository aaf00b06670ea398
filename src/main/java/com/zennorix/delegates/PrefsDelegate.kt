/*
 * Lets a Kotlin property read and write straight through an AndroidAnnotations preference field
 * using its get() and put() methods.
 */
package com.zennorix.delegates

import org.androidannotations.api.sharedpreferences.AbstractPrefField
import kotlin.reflect.KProperty

class PrefsDelegate<T>(private val field: AbstractPrefField<T>) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>) = field.get()
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        field.put(value)
    }
}

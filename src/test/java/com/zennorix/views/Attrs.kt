package com.zennorix.views

import android.util.AttributeSet
import org.robolectric.Robolectric

/** An attribute set holding the given attribute ids and their values, as a layout would give them. */
internal fun attrs(vararg attrs: Pair<Int, String>): AttributeSet =
    Robolectric.buildAttributeSet().apply { attrs.forEach { addAttribute(it.first, it.second) } }.build()

package com.zennorix.operations

/**
 * Returns [s] with a specific style applied
 */
interface Style {
    /**
     * A String result could not carry styling spans, so CharSequence is returned.
     */
    fun getStyledText(s: CharSequence): CharSequence
}

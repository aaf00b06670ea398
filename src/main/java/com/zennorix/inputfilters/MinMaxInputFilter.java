/*
 * Accepts an edit only if the field's resulting text parses as an int within the two bounds.
 */
package com.zennorix.inputfilters;

import android.text.InputFilter;
import android.text.Spanned;

public class MinMaxInputFilter implements InputFilter {
    private int mMin;
    private int mMax;

    public MinMaxInputFilter(int min, int max) {
        this.mMin = min;
        this.mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String currentFullString = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
            // Typing "0" after "15" gives "150", which a 1..100 filter rejects.
            String newVal = currentFullString.substring(0, dstart) + source.toString() + currentFullString.substring(dstart);
            int input = Integer.parseInt(newVal);
            if (isInRange(mMin, mMax, input))
                return null;
        } catch (NumberFormatException nfe) { }
        // Unparsable text, such as "", is rejected; a pure deletion still applies, since its
        // source is already empty.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The bounds may come in either order.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}

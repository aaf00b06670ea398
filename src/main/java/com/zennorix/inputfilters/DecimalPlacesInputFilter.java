/*
 * Allows an edit only if the resulting text is a non-negative decimal with at most the given
 * number of fractional digits.
 */
package com.zennorix.inputfilters;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalPlacesInputFilter implements InputFilter {

	final Pattern mPattern;

	public DecimalPlacesInputFilter(int decimalPlaces) {
		// With 2 places, "12.34" and "" match, while "012" and "1.234" fail.
		mPattern = Pattern.compile(String.format("(0|[1-9]+[0-9]*)?(\\.[0-9]{0,%d})?", decimalPlaces));
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

		String result =
				dest.subSequence(0, dstart)
						+ source.toString()
						+ dest.subSequence(dend, dest.length());

		Matcher matcher = mPattern.matcher(result);
		if(!matcher.matches())
			return dest.subSequence(dstart, dend);
		return null;
	}
}

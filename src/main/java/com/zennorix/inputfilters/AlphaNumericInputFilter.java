/*
 * Accepts an edit only if every inserted character is a letter or digit; deletions insert nothing
 * and always pass.
 */
package com.zennorix.inputfilters;

import android.text.InputFilter;
import android.text.Spanned;

public class AlphaNumericInputFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		
		for (int i = start; i < end; i++) {
			if (!Character.isLetterOrDigit(source.charAt(i))) {
				return ""; // change seen here
			}
		}

		return null;
	}
}

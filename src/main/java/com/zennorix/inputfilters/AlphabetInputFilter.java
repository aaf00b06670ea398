/*
 * Accepts an edit only if every inserted character is a letter; one digit in a pasted "ab1"
 * rejects all three.
 */
package com.zennorix.inputfilters;

import android.text.InputFilter;
import android.text.Spanned;

public class AlphabetInputFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		
		for (int i = start; i < end; i++) {
			if (!Character.isLetter(source.charAt(i))) {
				return ""; // change seen here
			}
		}

		return null;
	}
}

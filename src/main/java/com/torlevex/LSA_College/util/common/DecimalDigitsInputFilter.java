package com.torlevex.LSA_College.util.common;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Accepts an edit only if the resulting text has at most the given number of digits before and
 * after the decimal dot.
 */
public class DecimalDigitsInputFilter implements InputFilter {
	
	private final Pattern pattern;
	
	public DecimalDigitsInputFilter(int digitsBeforeDot, int digitsAfterDot) {
		pattern = Pattern.compile("[0-9]{0," + digitsBeforeDot + "}(\\.[0-9]{0," + digitsAfterDot + "})?");
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// The check runs on the text as it would read after the edit. null keeps the edit and ""
		// drops it whole. With (3,2), "12.34" passes while "1234" and "12.345" fail; "" and "."
		// pass.
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (pattern.matcher(result).matches())
			return null;
		return "";
	}
}

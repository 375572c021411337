package com.evvatro.driver.utility;

import java.util.Locale;

/**
 * Matching of list texts against the letters of a fast-scroll index.
 */
public class StringMatcher
{
	/**
	 * True when value starts with keyword, ignoring case. Both are upper-cased with the default
	 * locale, so "å" matches "Å" and not "A". Null never matches.
	 */
	public static boolean match(String value, String keyword)
	{
		if (value == null || keyword == null)
			return false;

		Locale locale = Locale.getDefault();
		return value.toUpperCase(locale).startsWith(keyword.toUpperCase(locale));
	}
}

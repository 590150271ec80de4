package ru.talvalor.data.parsers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex {

	/**
	 * Groups of the first match, index 0 being the whole match; null when input is null or nothing
	 * matches. flags are those of Pattern.compile.
	 */
	public static String[] match(String input, String regex, int flags) {
		if (input == null) return null;
		Matcher m = Pattern.compile(regex, flags).matcher(input);
		if (!m.find()) return null;
		// groupCount excludes group 0, hence the extra slot. Groups that took no part in the match
		// stay null.
		String[] groups = new String[m.groupCount() + 1];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = m.group(i);
		}
		return groups;
	}
}

/*
 * Finds successive elements in an HTML string that satisfy one parsed query item, using regular
 * expressions on the raw text. Each find() checks opening tags by id, class or tag name against
 * the query's QueryParam filters, then counts nested same-name tags to cut out the inner content.
 * offsetIndex carries over between calls, so repeated find() calls walk forward through the
 * source. result(), start() and end() report the last match.
 */
package ru.talvalor.data.parsers.htmlQuery;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.talvalor.data.parsers.HtmlQuery;

public class HtmlQueryMatcher
{
	protected HtmlQueryObject query;

	protected String source;

	/**
	 * Where the next find() resumes; after a match it lies past the element's closing tag, so
	 * elements nested inside a match are not found by later calls.
	 */
	protected int offsetIndex = 0;

	/**
	 * Null until a find() succeeds; a failed call leaves it unchanged.
	 */
	protected HtmlQuery result;

	/**
	 * Where the element found by the last find() starts (its "<") and ends in the source.
	 */
	protected int matchStart = 0;
	protected int matchEnd = 0;

	public HtmlQueryMatcher(HtmlQueryObject query, String source)
	{
		this.query = query;
		this.source = source;
	}

	public HtmlQuery result()
	{
		return result;
	}

	public boolean find()
	{
		HashMap<String, String> attributes = new HashMap<String, String>();
		Matcher m;
		String tag;
		begin: {
			if (query.isIdSearch()) {
				// Group 2 is set for a bare tag like "<p>", which has no id to test, so such tags
				// are skipped.
				Pattern pattern = Pattern.compile("<([a-z0-9]+)(>)?", Pattern.CASE_INSENSITIVE);
				m = pattern.matcher(source);
				m: {
					while (true) {
						if (!m.find(offsetIndex)) {
							offsetIndex = source.length();
							return false;
						}
						offsetIndex = m.end();
						tag = m.group(1);
						if (m.group(2) == null) {
							int tagEndIndex = source.indexOf('>', offsetIndex);
							String attrs = source.substring(offsetIndex, tagEndIndex);
							// A missing id gives null from parseAttr, which counts as a mismatch;
							// the id comparison ignores case.
							boolean ok = query.idValue.equalsIgnoreCase(parseAttr(attrs, "id"));
							for (int i = 0; i < query.getParams().size(); i++) {
								QueryParam param = query.getParams().get(i);
								ok = ok && param.test(parseAttr(attrs, param.getName()));
							}
							if (ok) {
								offsetIndex = tagEndIndex + 1;
								attributes = extractAttrs(attrs);
								break m;
							}
						}
					}
				}
			} else {
				if (query.isClassSearch()) {
					Pattern pattern = Pattern.compile("<([a-z0-9]+)(>)?", Pattern.CASE_INSENSITIVE);
					m = pattern.matcher(source);
					m: while (m.find(offsetIndex)) {
						offsetIndex = m.start();
						tag = m.group(1);
						if (m.group(2) == null) {
							// find end of the beginning tag
							int tagEndIndex = source.indexOf('>', offsetIndex);
							String attrs = source.substring(offsetIndex + tag.length() + 1, tagEndIndex);
							// The "~" test matches one space-separated word: ".item" fits
							// class="big item" but not class="items".
							boolean ok = new QueryParam("class", query.classValue, "~").test(parseAttr(attrs, "class"));
							for (int i = 0; i < query.getParams().size(); i++) {
								QueryParam param = query.getParams().get(i);
								ok = ok && param.test(parseAttr(attrs, param.getName()));
							}
							// Moved past the tag even on a mismatch, so the next m.find starts
							// after it.
							offsetIndex = tagEndIndex + 1;
							if (ok) {
								attributes = extractAttrs(attrs);
								break begin;
							}
						} else {
							// tag without attributes, skip past it
							offsetIndex = m.end();
						}
					}
					return false;
				} else {
					tag = query.tag;
					// The \b keeps a query for "a" from matching "<abbr".
					Pattern pattern = Pattern.compile("<" + tag + "\\b(>)?", Pattern.CASE_INSENSITIVE);
					m = pattern.matcher(source);
					m: {
						while (true) {
							if (!m.find(offsetIndex)) {
								return false;
							}
							offsetIndex = m.start();
							// A bare void tag such as "<br>" is read like one with attributes, so
							// it is returned with empty content below.
							if (m.group(1) == null || !hasEndTag(tag)) {
								// find end of the beginning tag
								int tagEndIndex = source.indexOf('>', offsetIndex);
								String attrs = source.substring(offsetIndex + tag.length() + 1, tagEndIndex);
								boolean ok = true;
								for (int i = 0; i < query.getParams().size(); i++) {
									QueryParam param = query.getParams().get(i);
									ok = ok && param.test(parseAttr(attrs, param.getName()));
								}
								offsetIndex = tagEndIndex + 1;
								if (ok) {
									attributes = extractAttrs(attrs);
									if (!hasEndTag(tag) || source.charAt(tagEndIndex - 1) == '/') {
										if (source.charAt(tagEndIndex - 1) == '/') {
											offsetIndex = tagEndIndex + 1;
										} else {
											offsetIndex = tagEndIndex;
										}
										matchStart = m.start();
										matchEnd = tagEndIndex + 1;
										result = new HtmlQuery("", attributes);
										return true;
									}
									break m;
								}
							} else {
								offsetIndex = m.end();
								// A bare "<tag>" has no attributes, so it matches only a query
								// without filters; otherwise the loop continues after it.
								if (query.getParams().size() == 0) {
									break m;
								}
							}
						}
					}
				}
			}
		}
		matchStart = m.start();
		// A void element or self-closed tag found by id or class has no content to scan for.
		if (!hasEndTag(tag) || source.charAt(offsetIndex - 2) == '/') {
			matchEnd = offsetIndex;
			result = new HtmlQuery("", attributes);
			return true;
		}
		// Pairs the opening tag with its closing tag by counting same-name tags: for
		// "<div><div>a</div></div>" the count goes 1, 2, 1, 0 and content becomes "<div>a</div>".
		// With no closing tag found, content runs to the end of the source.
		Pattern regex = Pattern.compile("<(/)?" + tag + "\\b", Pattern.CASE_INSENSITIVE);
		Matcher matcher = regex.matcher(source);
		int count = 1;
		int endIndex = source.length();
		int index = offsetIndex;
		while (count > 0 && matcher.find(index)) {
			index = matcher.start();
			if (matcher.group(1) != null) {
				if (--count == 0) {
					endIndex = matcher.start();
				} else {
					index = matcher.end() + 1;
				}
			} else {
				count++;
				// Resume after this opening tag's '>' so its attributes are not scanned.
				index = source.indexOf('>', matcher.end());
				if (index == -1) {
					break;
				}
				index++;
			}
		}
		String content = source.substring(offsetIndex, endIndex);
		// Skips "</", the tag name and ">": with tag "div" and endIndex 17 the cursor lands at 23.
		offsetIndex = Math.min(source.length(), endIndex + tag.length() + 3);
		matchEnd = offsetIndex;
		result = new HtmlQuery(content, attributes);
		return true;
	}

	public int start()
	{
		return matchStart;
	}

	public int end()
	{
		return matchEnd;
	}

	/**
	 * Returns one attribute's raw value from the text of an opening tag, or null if absent. The
	 * lookbehind keeps "id" from matching inside "data-id". For ` class="a b" id=x`, "class" gives
	 * "a b" and "id" gives "x".
	 */
	public String parseAttr(String attrs, String attrName)
	{
		Pattern regex = Pattern.compile("(?<![\\w-])" + attrName + "=([\"'])?", Pattern.CASE_INSENSITIVE);
		Matcher matcher = regex.matcher(attrs);
		if (matcher.find()) {
			if (matcher.group(1) != null) {
				attrs = attrs.substring(matcher.end());
				Pattern p = Pattern.compile("([^\\" + matcher.group(1) + ">]+)", Pattern.CASE_INSENSITIVE);
				matcher = p.matcher(attrs);
				if (matcher.find()) {
					return attrs.substring(0, matcher.end());
				} else {
					return "-";
				}
			} else {
				attrs = attrs.substring(matcher.end());
				Pattern p = Pattern.compile("([^\"' >]+)", Pattern.CASE_INSENSITIVE);
				matcher = p.matcher(attrs);
				if (matcher.find()) {
					return attrs.substring(0, matcher.end());
				} else {
					return "";
				}
			}
		}
		return null;
	}

	/**
	 * Maps each attribute whose name is letters only to its value with surrounding quotes removed;
	 * a repeated name keeps its last value.
	 */
	protected HashMap<String, String> extractAttrs(String attrsStr)
	{
		HashMap<String, String> attrs = new HashMap<String, String>();
		Pattern regex = Pattern.compile("(?<![\\w-])([a-z]+)=((\"[^\"]+\")|('[^']+')|([^ />]+))", Pattern.CASE_INSENSITIVE);
		Matcher matcher = regex.matcher(attrsStr);
		while (matcher.find()) {
			if (matcher.group(3) != null || matcher.group(4) != null) {
				attrs.put(matcher.group(1), matcher.group(2).substring(1, matcher.group(2).length() - 1));
			} else {
				attrs.put(matcher.group(1), matcher.group(2));
			}
		}
		return attrs;
	}

	/**
	 * Void elements, matched case-insensitively by hasEndTag, which returns false for them.
	 */
	protected static String[] singletonTags = {"base", "br", "col", "command", "embed", "hr", "img", "input", "link",
			"meta", "param", "source"};

	public static boolean hasEndTag(String tag)
	{
		for (String value : singletonTags) {
			if (value.equalsIgnoreCase(tag)) {
				return false;
			}
		}
		return true;
	}
}

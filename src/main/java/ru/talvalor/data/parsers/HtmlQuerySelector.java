package ru.talvalor.data.parsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.talvalor.data.parsers.htmlQuery.HtmlQueryMatcher;
import ru.talvalor.data.parsers.htmlQuery.HtmlQuerySelectorObject;
import ru.talvalor.data.parsers.htmlQuery.QueryParam;

/**
 * Needed for the cast of the opts "attrs" entry to a String map in the second constructor.
 */
@SuppressWarnings("unchecked")
public class HtmlQuerySelector {

	/**
	 * _input holds the full text; content is the part not yet searched and is shortened by each
	 * matchNext.
	 */
	protected String _input;
	protected String content;
	protected HashMap<String, String> attributes = new HashMap<String, String>();
	public Object attrs;
	protected int offset = 0;

	public HtmlQuerySelector(String originalContent) {
		content = new String(originalContent);
		setInput(new String(originalContent));
	}
	/**
	 * matchNext builds results through this constructor, passing the matched element's attributes
	 * under the "attrs" key.
	 */
	public HtmlQuerySelector(String originalContent, HashMap<String, Object> opts) {
		content = new String(originalContent);
		setInput(new String(content));
		if (opts != null && opts.containsKey("attrs"))
			attributes = (HashMap<String, String>) opts.get("attrs");
	}

	public String getInput() { return _input; }
	public void setInput(String value) { _input = value; }
	protected void reset() { content = getInput(); }
	public String getContent() { return content; }

	public String getAttribute(String name) {
		return attributes.get(name);
	}
	public HashMap<String, String> attributes() {
		return attributes;
	}

	/**
	 * Each matchNext call consumes content up to the closing tag of its match, so the loop ends
	 * once nothing more is found. Elements nested inside a match are skipped, not returned on
	 * their own.
	 */
	public ArrayList<HtmlQuerySelector> matchAll(String query) { 
		reset();
		ArrayList<HtmlQuerySelector> list = new ArrayList<HtmlQuerySelector>();
		HtmlQuerySelectorObject q = HtmlQuerySelectorObject.parseQuery(query);
		HtmlQuerySelector hq;
		while (true) {
			hq = matchNext(q);
			if (hq == null)
				break;
			list.add(hq);
		}
		return list;
	}

	public HtmlQuerySelector match(String query) { 
		return match(query, true);
	}
	/**
	 * With fromBegin false, the search continues from where the previous match stopped.
	 */
	public HtmlQuerySelector match(String query, Boolean fromBegin) {
		if (fromBegin)
			reset();
		HtmlQuerySelectorObject q = HtmlQuerySelectorObject.parseQuery(query);
		return matchNext(q);
	}

	protected HtmlQuerySelector matchNext(HtmlQuerySelectorObject query) {
		HashMap<String, Object> result = new HashMap<String, Object>();

		int count, requiredCount, index;

		Matcher m; Pattern p;

		// First tag in the following text
		int indexOf = query.className != null ? content.indexOf("<") : indexOfTag(content, query.tag, 0);

		if (indexOf == -1) return null;

		String c = content.substring(indexOf);

		// Skip next tag if attributes required but not matched
		if (query.getParams().size() > 0 || query.className != null) {
			String attrs;
			boolean paramsQualified;
			while (true) {
				// attrs runs from '<' to the first '>'; text with no '>' after it makes substring
				// throw StringIndexOutOfBoundsException.
				attrs = c.substring(0, c.indexOf('>'));
				paramsQualified = true;
				if (query.className != null) {
					paramsQualified = (" " + parseAttr(attrs, "class") + " ").indexOf(" " + query.className + " ") >= 0;
				} else {
					Iterator<QueryParam> iter = query.getParams().iterator();
					while (iter.hasNext()) {
						QueryParam queryParam = iter.next();
						// Every parameter must pass; once one fails, && skips the remaining test
						// calls.
						paramsQualified = paramsQualified && queryParam.test(parseAttr(attrs, queryParam.getName()));
					}
				}
				if (paramsQualified) {
					result.put("attrs", extractAttrs(attrs));
					break;
				}

				//Next tag
				indexOf = query.className != null ? c.indexOf("<", 1) : indexOfTag(c, query.tag, query.tag.length()+1);

				// The offsets 1 and tag.length()+1 start the scan past the current tag, so it
				// always moves forward; when no candidate is left the search fails with content
				// unchanged.
				if (indexOf == -1) return null;

				c = c.substring(indexOf);
			}
		} else {
			// Attributes are read from at most the first 200 characters before '>'.
			result.put("attrs", extractAttrs(c.substring(0, Math.min(200, c.indexOf(">")))));
		}

		// In class mode the nesting is counted with the matched element's own tag.
		String tag = query.className != null ? c.substring(1).split("[^a-zA-Z0-9]")[0] : query.tag;
		// A void element or self-closed tag has no content and no closing tag.
		if (!HtmlQueryMatcher.hasEndTag(tag) || c.charAt(c.indexOf('>')-1) == '/') {
			// content resumes right after the tag, and the result carries attributes but empty
			// content.
			content = c.substring(c.indexOf('>')+1);
			return new HtmlQuerySelector("", result);
		}
		// c now starts just after the opening tag, which is counted as depth 1 below.
		c = c.substring(c.indexOf('>')+1);

		// Matches both opening and closing tags of the same name, case-insensitively; \b keeps
		// "<divx" from counting as "<div".
		p = Pattern.compile("</?"+tag+"\\b", Pattern.CASE_INSENSITIVE);
		m = p.matcher(c);
		// Opening tags raise the depth and closing tags lower it, and the loop stops at depth 0.
		// For c = "<div>a</div>b</div>" the depth goes 2, 1, 0 and index lands on the last
		// "</div>", so the result is "<div>a</div>b".
		count = 1;
		requiredCount = 0;
		index = -1;
		// The first pass searches from 0, and each later pass starts one past the tag just
		// counted.
		while (count > requiredCount && m.find(index+1)) {
			index = m.start();
			if (m.group().substring(0, 2).equals("</"))
				count--;
			else
				count++;
		}
		// matched opened and closed tags needed to be equal
		if (index >= 0) {
			// content keeps the closing tag onward, so the next search starts after the matched
			// element.
			content = c.substring(index);
			c = c.substring(0, index);
		} else {
			content = "";
		}

		return new HtmlQuerySelector(c, result);
	}

	/**
	 * Position of the next opening tag named exactly tag, not one whose name only starts with it.
	 */
	protected int indexOfTag(String text, String tag, int from) {
		Matcher m = Pattern.compile("<"+tag+"\\b").matcher(text);
		return m.find(from) ? m.start() : -1;
	}

	/**
	 * Only the first occurrence counts and null means the attribute is absent; the lookbehind
	 * keeps "class" from matching inside "data-class", and no spaces are allowed around '='.
	 */
	protected String parseAttr(String attrs, String attrName) {
		// A quoted value is returned whole, up to its closing quote; an unquoted value stops at a
		// space or '>'.
		Pattern p = Pattern.compile("(?<![\\w-])"+attrName+"=(?:\"([^\">]*)|'([^'>]*)|([^\"' >]+))", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(attrs);
		if (m.find()) {
			return m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
		}
		return null;
	}

	/**
	 * Names are letters only, so hyphenated attributes such as data-id are skipped. A repeated
	 * name keeps its last value, and an unquoted value stops at a space, '/' or '>'.
	 */
	protected HashMap<String, String> extractAttrs(String attrsStr) {
		HashMap<String, String> attrs = new HashMap<String, String>();

		// Groups 3 and 4 are double- and single-quoted values, whose quotes are stripped.
		Pattern p = Pattern.compile("(?<![\\w-])([a-z]+)=((\"[^\"]+\")|('[^']+')|([^ />]+))", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(attrsStr);

		while (m.find()) {
			if (m.group(3) != null || m.group(4) != null) {
				// Drops the first and last character, so title='x y' is stored as x y.
				attrs.put(m.group(1), m.group(2).substring(1, m.group(2).length()-1));
			} else {
				attrs.put(m.group(1), m.group(2));
			}
		}

		return attrs;
	}

	@Override
	public String toString() {
		return content;
	}
}

/*
 * Searches a wrapped HTML string with queries that HtmlQueryObject.parseQuery splits into ordered
 * parts. HtmlQueryMatcher runs each part over the text of the previous part's match, so later
 * parts search only inside earlier results. match follows the first hit of each part, while
 * matchAll expands every hit depth-first. input keeps the original text and reset copies it back
 * into content before a search from the beginning. The attributes map holds the attributes of the
 * element a result came from.
 */
package ru.talvalor.data.parsers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import ru.talvalor.data.parsers.htmlQuery.HtmlQueryMatcher;
import ru.talvalor.data.parsers.htmlQuery.HtmlQueryObject;

/*
 Selector-style search over HTML content; each query part narrows the text matched by the previous one.
 */

public class HtmlQuery {

	protected String input;
	protected String content;
	/**
	 * Empty unless the second constructor supplies a map; that constructor stores the caller's map
	 * itself.
	 */
	protected HashMap<String, String> attributes = new HashMap<String, String>();

	public HtmlQuery(String originalContent) {
		content = originalContent;
		input = originalContent;
	}
	public HtmlQuery(String originalContent, HashMap<String, String> attributes) {
		content = new String(originalContent);
		input = originalContent;
		this.attributes = attributes;
	}

	public String getInput() { return input; }
	protected void reset() { content = getInput(); }
	public String getContent() { return content; }

	public String getAttribute(String name) {
		return attributes.get(name);
	}
	public void printAttributes() {
		StringBuilder s = new StringBuilder("attrs[\n");
		Set<String> keys = attributes.keySet();
		for(String key : keys) {
			s.append(key).append("=").append(attributes.get(key)).append("\n");
		}
		s.append("]\n");
		System.out.println(s);
	}
	public HashMap<String, String> attributes() {
		return attributes;
	}

	/**
	 * Each hit of the first part is expanded through the remaining parts, and results appear in
	 * document order. For example, if the first part hits 2 elements and each holds 3 hits of the
	 * second part, the list has 6 entries. An empty part list from parseQuery makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public ArrayList<HtmlQuery> matchAll(String query) throws ParseException { 
		reset();
		ArrayList<HtmlQuery> list = new ArrayList<HtmlQuery>();
		ArrayList<HtmlQueryObject> queries = HtmlQueryObject.parseQuery(query);
		HtmlQueryMatcher matcher = new HtmlQueryMatcher(queries.get(0), content);
		HtmlQuery tq;
		while(matcher.find()){
		    tq = matcher.result();
		    if (queries.size() > 1) {
		        matchAllSubmatches(list, tq.toString(), queries, 1);
		    } else {
		        list.add(tq);
		    }
		}
		return list;
	}
	/**
	 * qIndex is the part to apply to text; only hits of the last part are added to the list, and
	 * earlier hits only feed the recursion.
	 */
	protected void matchAllSubmatches(ArrayList<HtmlQuery> list, String text, ArrayList<HtmlQueryObject> queries, int qIndex) {
		HtmlQueryMatcher subMatcher = new HtmlQueryMatcher(queries.get(qIndex), text);
		HtmlQuery hq;
		while (subMatcher.find()) {
		    hq = subMatcher.result();
		    if (qIndex < queries.size()-1) {
		        matchAllSubmatches(list, hq.toString(), queries, qIndex + 1);
		    } else {
		        list.add(hq);
		    }
		}
	}

	public HtmlQuery match(String query) throws ParseException { 
		return match(query, true);
	}
	/**
	 * Returns null as soon as any part finds nothing. It also returns null when parseQuery yields
	 * no parts, because the loop never runs.
	 */
	public HtmlQuery match(String query, Boolean fromBegin) throws ParseException {
		if (fromBegin)
			reset();
		ArrayList<HtmlQueryObject> queries = HtmlQueryObject.parseQuery(query);
		HtmlQuery hq = null;
		HtmlQueryMatcher matcher;
		String text = content;
		for (int i = 0; i < queries.size(); i++) {
			matcher = new HtmlQueryMatcher(queries.get(i), text);
			if (!matcher.find())
				return null;
			hq = matcher.result();
			// toString returns the match's content, so the next part searches only inside this
			// match.
			text = hq.toString();
		}
		return hq;
	}

	/**
	 * Padding both sides with spaces makes only whole class names match; for class "btn big", "
	 * btn big " contains " big " but not " bi ".
	 */
	public boolean hasClass(String name) {
		return (" " + attributes.get("class") + " ").contains(" " + name + " ");
	}
	/**
	 * Splits on single spaces; an element without a class attribute gives an empty array.
	 */
	public String[] classes() {
		return attributes.get("class") == null ? new String[0] : attributes.get("class").split(" ");
	}

	@Override
	public String toString() {
		return content;
	}
}

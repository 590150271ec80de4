/*
 * Exercises HTML querying with CSS-like selectors: HtmlQuery with tag, id, class, descendant and
 * attribute-modifier selectors, HtmlQueryMatcher's match offsets, and HtmlQuerySelector. Results
 * are compared through toString, which gives the element's inner HTML. As a result, void elements
 * such as br and img give empty strings.
 */
package ru.talvalor.data.parsers;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.talvalor.data.parsers.htmlQuery.HtmlQueryMatcher;
import ru.talvalor.data.parsers.htmlQuery.HtmlQueryObject;
import ru.talvalor.io.FileUtils;

class HtmlQueryTest {

	/**
	 * The 'a' tag comes before 'abbr' and the class 'nav' comes before 'navbar'. This checks that
	 * tag names and class words must match whole. The b element holds a br, to check nested void
	 * tags.
	 */
	static final String PAGE = "<article id=\"main\"><a href=\"/x\" class=\"nav big\">X</a><abbr>A</abbr>"
			+ "<div class=\"navbar\"><b>bo<br>ld</b><a href=\"/y.html\">Y</a></div></article>";

	/**
	 * Turns each result into its inner-HTML text, so whole result lists compare as string lists.
	 */
	static List<String> texts(List<?> results) {
		List<String> list = new ArrayList<String>();
		for (Object result : results) list.add(result.toString());
		return list;
	}

	@Test
	void readsImagesOfEachPremierItem() throws Exception {
		HtmlQuery html = new HtmlQuery(FileUtils.fileGetContents("tmp/hq.html"));
		List<String> src = new ArrayList<String>();
		for (HtmlQuery item : html.matchAll("div[class=premier_item]")) {
			for (HtmlQuery img : item.matchAll("div[class=day] img")) src.add(img.getAttribute("src"));
			// The "|" marker closes each item, so the expected list also checks which item each
			// image came from.
			src.add("|");
		}
		assertEquals(java.util.Arrays.asList("day1.png", "day2.png", "|", "day3.png", "|"), src);
	}

	@Test
	void findsByIdClassAndWholeTagName() throws Exception {
		HtmlQuery html = new HtmlQuery(PAGE);
		// "#main" matches the article, whose inner HTML begins with its first link.
		assertTrue(html.match("#main").toString().startsWith("<a href"));
		List<HtmlQuery> nav = html.matchAll(".nav");
		assertEquals(1, nav.size());
		assertEquals("/x", nav.get(0).getAttribute("href"));
		assertTrue(nav.get(0).hasClass("big"));
		// Only the two a elements match; abbr is not taken as a.
		assertEquals(java.util.Arrays.asList("X", "Y"), texts(html.matchAll("a")));
		// The descendant selector finds b inside div, and the inner br is kept as raw text.
		assertEquals("bo<br>ld", html.match("div b").toString());
		assertEquals(java.util.Arrays.asList("X", "Y"), texts(html.matchAll("article a")));
		assertNull(html.match("div i"));
		// Each unclosed br is matched on its own with empty content.
		assertEquals(java.util.Arrays.asList("", ""), texts(new HtmlQuery("<p>x<br>y<br>z</p>").matchAll("br")));
		HtmlQuery icons = new HtmlQuery("<img id=\"p\" class=\"i\"><b>x</b><img class=\"i\"/>");
		// Both the unclosed img and the self-closed img/ give empty content.
		assertEquals("", icons.match("#p").toString());
		assertEquals(java.util.Arrays.asList("", ""), texts(icons.matchAll(".i")));
	}

	@Test
	void filtersByModifiersAndRegex() throws Exception {
		HtmlQuery html = new HtmlQuery(PAGE);
		// Each pair is a selector and the one link text it must yield. Covered are equality,
		// inequality, prefix, suffix, class word and substring, and a value wrapped in |...|,
		// which matches like the bare value.
		String[][] cases = {{"a[href=/x]", "X"}, {"a[href!=/x]", "Y"}, {"a[href^=/y]", "Y"}, {"a[href$=.html]", "Y"},
				{"a[class~=big]", "X"}, {"a[href*=y.h]", "Y"}, {"a[href=|/x|]", "X"}, {"a[href!=|/x|]", "Y"}};
		for (String[] c : cases) {
			// The selector is passed as the failure message, so a failing case names itself.
			assertEquals(java.util.Collections.singletonList(c[1]), texts(html.matchAll(c[0])), c[0]);
		}
		assertTrue(html.matchAll("a[class^=x]").isEmpty());
	}

	@Test
	void rejectsInvalidQuery() {
		// Both an unclosed bracket and a doubled space between items are rejected with
		// ParseException.
		assertThrows(ParseException.class, () -> new HtmlQuery(PAGE).match("div[class"));
		assertThrows(ParseException.class, () -> new HtmlQuery(PAGE).match("div  a"));
	}

	@Test
	void reportsWhereMatchStartsAndEnds() throws Exception {
		// The matcher walks PAGE like a regex Matcher. start is the index of the opening tag, and
		// end is just past the closing tag, here plus 4 for "</a>".
		HtmlQueryMatcher matcher = new HtmlQueryMatcher(HtmlQueryObject.parseQueryItem("a"), PAGE);
		assertTrue(matcher.find());
		assertEquals(PAGE.indexOf("<a "), matcher.start());
		assertEquals(PAGE.indexOf("</a>") + 4, matcher.end());
		// A second find continues after the first match and reaches the second link.
		assertTrue(matcher.find());
		assertEquals(PAGE.indexOf("<a href=\"/y"), matcher.start());
		matcher = new HtmlQueryMatcher(HtmlQueryObject.parseQueryItem("b"), PAGE);
		assertTrue(matcher.find());
		assertEquals(PAGE.indexOf("<b>"), matcher.start());
		// The br inside b does not end the match early; end is still just past "</b>".
		assertEquals(PAGE.indexOf("</b>") + 4, matcher.end());
	}

	@Test
	void selectorFindsTagsAndClasses() {
		HtmlQuerySelector selector = new HtmlQuerySelector(
				"<ul><li class=\"navbar\">0</li><li class=\"nav\">1</li><li id=\"x\"><li>2</li></li></ul><b>bo<br>ld</b>");
		// The li with id x holds another li, so its inner HTML is that whole inner element.
		HtmlQuerySelector li = selector.match("li[id=x]");
		assertEquals("<li>2</li>", li.toString());
		assertEquals("x", li.getAttribute("id"));
		// ".nav" skips the "navbar" item and returns only the item whose class word is exactly
		// nav.
		assertEquals("1", selector.match(".nav").toString());
		assertEquals(java.util.Arrays.asList("A", "B"),
				texts(new HtmlQuerySelector("<div class=\"big nav\">A</div><div class=\"nav\">B</div>").matchAll(".nav")));
		assertEquals("bo<br>ld", selector.match("b").toString());
		// Only three results come back: the nested li appears inside the third one, not as a
		// result of its own.
		assertEquals(java.util.Arrays.asList("0", "1", "<li>2</li>"), texts(selector.matchAll("li")));
		assertEquals(java.util.Arrays.asList("", ""),
				texts(new HtmlQuerySelector("<img class=\"i\"/><b>x</b><img class=\"i\">").matchAll(".i")));
		// Attribute values in single quotes are read too.
		assertEquals("/x", new HtmlQuerySelector("<a href='/x'>X</a>").match("a").getAttribute("href"));
	}
}

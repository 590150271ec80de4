/*
 * Reads an HTML file from a fixed local path and prints the href attribute of each result that
 * HtmlQuery.matchAll returns for the query "a".
 */
package ru.talvalor.data.parsers.tests;

import ru.talvalor.data.parsers.HtmlQuery;
import ru.talvalor.io.FileUtils;

public class TestCyclicHtmlQuery {
	public static void main(String[] args) throws Exception {
		String response;
		response = FileUtils.fileGetContents("/Users/someuser/Downloads/index.html");

		System.out.println("begin!");

		HtmlQuery html;
		html = new HtmlQuery(response);
		for (HtmlQuery q : html.matchAll("a")) {
			System.out.println("HREF=" + q.getAttribute("href") + "\n---------++++++------");
		}
	}
}

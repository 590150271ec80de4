/*
 * Reads tmp/hq.html; for each result of "div[class=premier_item]" it prints a separator, then the
 * src attribute and text form of each result of the nested query "div[class=day] img".
 */
package ru.talvalor.data.parsers.tests;

import ru.talvalor.data.parsers.HtmlQuery;
import ru.talvalor.io.FileUtils;

public class TestHtmlQuery {
	public static void main(String[] args) throws Exception {
		String response = FileUtils.fileGetContents("tmp/hq.html");
		HtmlQuery html = new HtmlQuery(response);
		for (HtmlQuery tq : html.matchAll("div[class=premier_item]")) {
			System.out.println("------------------");
			for (HtmlQuery q : tq.matchAll("div[class=day] img")) {
				System.out.println("###: " + q.getAttribute("src") + ":" + q);
			}
		}
	}
}

package ru.talvalor.data.parsers.tests;

import java.nio.charset.Charset;

import ru.talvalor.data.parsers.HtmlQuery;
import ru.talvalor.io.FileUtils;

public class TestCyclicHtmlQuery {
	public static void main(String[] args) throws Exception {
		// The result is unused; the call only throws if the charset is unsupported.
		Charset.forName("UTF-8");
		String domain = "shop.example";

		String response;
		response = FileUtils.fileGetContents("/Users/someuser/Downloads/index.html");

		System.out.println("begin!");

		HtmlQuery html;
		html = new HtmlQuery(response);
		// Prints the href of every anchor element found in the file.
		for (HtmlQuery q : html.matchAll("a")) {
			System.out.println("HREF=" + q.getAttribute("href") + "\n---------++++++------");
		}
	}
}

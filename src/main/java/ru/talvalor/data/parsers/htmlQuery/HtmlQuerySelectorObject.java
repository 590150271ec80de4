/*
 * Holds a simpler selector parsed from text: either a class name, or a tag name with at most one
 * attribute filter tested by plain equality.
 */
package ru.talvalor.data.parsers.htmlQuery;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlQuerySelectorObject
{
	/**
	 * Tag to search
	 */
	public String tag;

	/**
	 * Class name to search
	 */
	public String className;

	/**
	 * All parameters for search
	 */
	protected ArrayList<QueryParam> params = new ArrayList<QueryParam>();

	public ArrayList<QueryParam> getParams()
	{
		return params;
	}

	public void setParams(ArrayList<QueryParam> newParams)
	{
		this.params = newParams;
	}

	public static HtmlQuerySelectorObject parseQuery(String query)
	{
		// Only lowercase letters match, and the match need not start at the beginning; with no
		// match both tag and className stay null. ".box[x=1]" yields className "box" and drops the
		// filter.
		Pattern regex = Pattern.compile("(\\.?)([a-z]+)(\\[([a-z]+)=([^\\]]+)\\])?");
		Matcher matcher = regex.matcher(query);
		HtmlQuerySelectorObject result = new HtmlQuerySelectorObject();

		if (!matcher.find()) {
			return result;
		}

		if (matcher.group(1) != null && matcher.group(1).length() > 0) {
			result.className = matcher.group(2);
			return result;
		}

		result.tag = matcher.group(2);
		if (matcher.group(5) != null) {
			QueryParam queryParam = new QueryParam(matcher.group(4), matcher.group(5));
			result.getParams().add(queryParam);
		}
		return result;
	}
}

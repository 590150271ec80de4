package ru.talvalor.data.parsers.htmlQuery;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One space-free query item: an optional '#' (id) or '.' (class) prefix, a name, then any number
 * of [name=value] filters.
 */
public class HtmlQueryObject
{
	/**
	 * Tag to search
	 */
	public String tag;

	/**
	 * Value of class attribute
	 */
	public String classValue;

	/**
	 * Value of id attribute
	 */
	public String idValue;

	/**
	 * Original query before parsing
	 */
	protected String source;

	/**
	 * All parameters for search
	 */
	protected ArrayList<QueryParam> params = new ArrayList<QueryParam>();

	/**
	 * Constructs new Query object from query string
	 * 
	 * @param source
	 *          query string
	 */
	public HtmlQueryObject(String source)
	{
		this.source = source;
	}

	/**
	 * Checks if this query is a id-based search
	 * 
	 * @return {boolean} true if search is id-based
	 */
	public boolean isIdSearch()
	{
		// Id search takes priority over class search when the matcher chooses a branch.
		return idValue != null;
	}

	/**
	 * Checks if this query is a class-based search
	 * 
	 * @return {boolean} true of class-based search
	 */
	public boolean isClassSearch()
	{
		return classValue != null;
	}

	/**
	 * Checks if this query is a tag-based search
	 * 
	 * @return {boolean} true if tag-based search
	 */
	public boolean isTagSearch()
	{
		return !isIdSearch() && !isClassSearch();
	}

	/**
	 * Returns parameters array
	 * 
	 * @return {ArrayList<QueryParam>}
	 */
	public ArrayList<QueryParam> getParams()
	{
		return params;
	}

	/**
	 * Sets parameters array
	 * 
	 * @param newParams
	 *          QueryParam array
	 */
	public void setParams(ArrayList<QueryParam> newParams)
	{
		this.params = newParams;
	}

	/**
	 * Parse space-separated query string into a list of query items
	 * 
	 * @param query
	 *          query string for parsing
	 * @return {ArrayList<HtmlQueryObject>} parsed query items
	 * @throws ParseException
	 */
	public static ArrayList<HtmlQueryObject> parseQuery(String query) throws ParseException
	{
		ArrayList<HtmlQueryObject> resultList = new ArrayList<HtmlQueryObject>();

		// Split on single spaces; consecutive spaces give an empty item, which parseQueryItem
		// rejects.
		String[] parts = query.split(" ");

		for (int i = 0; i < parts.length; i++) {
			resultList.add(parseQueryItem(parts[i]));
		}

		return resultList;
	}

	/**
	 * Parse query item
	 * 
	 * @param query
	 *          single query item
	 * @return {HtmlQueryObject} parsed query item
	 * @throws ParseException
	 */
	public static HtmlQueryObject parseQueryItem(String query) throws ParseException
	{
		HtmlQueryObject result = new HtmlQueryObject(query);
		// Anchored at the start, so leading junk fails; the name may contain letters, digits, '-'
		// and '_'.
		Pattern regex = Pattern.compile("^([#\\.])?([a-zA-Z0-9-_]+)");
		Matcher matcher = regex.matcher(query);

		if (!matcher.find()) {
			throw new ParseException("Empty or invalid query", 0);
		}

		if (matcher.group(1) != null) {
			if (matcher.group(1).equals("#")) {
				result.idValue = matcher.group(2);
			} else if (matcher.group(1).equals(".")) {
				result.classValue = matcher.group(2);
			} else {
				// Unreachable given the regex, which only allows '#' or '.'.
				throw new ParseException("Invalid query format", 0);
			}
		} else {
			result.tag = matcher.group(2);
		}

		if (matcher.end() == query.length()) {
			// no filter params
			return result;
		}

		String filters = query.substring(matcher.end());
		// The remainder must consist entirely of bracketed filters, e.g. "[class=a][id=b]";
		// anything else is rejected with its offset.
		if (!Pattern.matches("^(\\[[^\\]]+\\])+$", filters)) {
			// bad filters
			throw new ParseException("Invalid query format", matcher.end());
		}

		Pattern filterPattern = Pattern.compile("\\[([^\\]]+)\\]");
		Matcher filterMatcher = filterPattern.matcher(filters);
		while (filterMatcher.find()) {
			QueryParam queryParam = QueryParam.parse(filterMatcher.group(1));
			result.getParams().add(queryParam);
		}

		return result;
	}
}

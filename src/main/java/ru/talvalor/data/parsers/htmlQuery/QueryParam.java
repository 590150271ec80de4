/*
 * Represents one attribute filter: a name, an expected value and an optional modifier character
 * that chooses how test() compares an attribute value.
 */
package ru.talvalor.data.parsers.htmlQuery;

import java.util.regex.Pattern;

public class QueryParam
{
	protected String _name;

	protected String _value;

	protected String modificator;

	protected String regex;

	/**
	 * Splits "name<mod>=value" on "=": "href^=http" gives name "href", value "http" and modifier
	 * "^".
	 */
	public static QueryParam parse(String filter)
	{
		String[] parts = filter.split("=");
		String name = parts[0];
		String value = parts[1];

		String m = name.substring(name.length() - 1);

		QueryParam qp;

		if (Pattern.matches("[!*~^$]", m)) {
			name = name.substring(0, name.length() - 1);
			qp = new QueryParam(name, value, m);
		} else {
			qp = new QueryParam(name, value);
		}
		return qp;
	}

	public QueryParam(String name, String value, String modificator)
	{
		this(name, value);
		this.modificator = modificator;
	}

	public QueryParam(String name, String value)
	{
		setName(name);
		setValue(value);
	}

	public String getName()
	{
		return this._name;
	}

	public void setName(String value)
	{
		_name = value;
	}

	public boolean hasModificator()
	{
		return modificator != null;
	}

	public String getValue()
	{
		return _value;
	}

	public void setValue(String value)
	{
		_value = value;
		// A value wrapped in '|' is a regular expression: "|[0-9]+|" stores "[0-9]+", which must
		// match the whole attribute value.
		if (value.startsWith("|")) {
			regex = value.substring(1, value.lastIndexOf("|"));
		}
	}

	public boolean test(String string)
	{
		// An absent attribute never passes, not even with the "!" modifier.
		if (string == null) {
			return false;
		}
		if (regex == null) {
			if (modificator != null) {
				if (modificator.equals("~")) {
					return (" " + string + " ").contains(" " + _value + " ");
				} else if (modificator.equals("*")) {
					return string.contains(_value);
				} else if (modificator.equals("!")) {
					return !string.equals(_value);
				} else if (modificator.equals("^")) {
					return string.startsWith(_value);
				} else {
					// Any modifier other than "~", "*", "!" and "^" is treated as ends-with.
					return string.endsWith(_value);
				}
			} else {
				return string.equals(getValue());
			}
		} else {
			// With a regex, any modifier inverts the match.
			if (modificator != null) {
				return !Pattern.matches(regex, string);
			} else {
				return Pattern.matches(regex, string);
			}
		}
	}
}

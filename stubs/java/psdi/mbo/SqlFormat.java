package psdi.mbo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.security.UserInfo;

/**
 * Stand-in for IBM Maximo's SqlFormat: a where clause whose :n markers are
 * replaced by quoted values.
 */
public class SqlFormat
{
	private final String where;
	private final Map<String, String> values = new HashMap<String, String>();

	public SqlFormat(UserInfo userInfo, String where)
	{
		this.where = where;
	}

	public void setObject(int index, String objectName, String attributeName, String value)
	{
		values.put(String.valueOf(index), value);
	}

	public String format()
	{
		return replace(where, Pattern.compile(":(\\d+)"), values);
	}

	/** Replaces each marker by the quoted value its group names. */
	static String replace(String where, Pattern marker, Map<String, String> values)
	{
		Matcher m = marker.matcher(where);
		StringBuffer sql = new StringBuffer();
		while (m.find())
		{
			String value = values.get(m.group(1).toUpperCase());
			m.appendReplacement(sql, Matcher.quoteReplacement(value == null ? "null" : "'" + value.replace("'", "''") + "'"));
		}
		return m.appendTail(sql).toString();
	}
}

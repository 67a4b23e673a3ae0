package psdi.mbo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Stand-in for IBM Maximo's MboRemote: one record as read, its values set
 * straight into its row, its relationships taken from MAXRELATIONSHIP.
 */
public class MboRemote
{
	private final String name;
	private final Map<String, Object> row;
	private final MXServer server;

	public MboRemote(String name, Map<String, Object> row, MXServer server)
	{
		this.name = name;
		this.row = row;
		this.server = server;
	}

	public String getString(String attributeName)
	{
		Object value = row.get(attributeName.toUpperCase());
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String attributeName)
	{
		return "1".equals(getString(attributeName));
	}

	public boolean isNull(String attributeName)
	{
		return getString(attributeName) == null || getString(attributeName).equals("");
	}

	/**
	 * This stub runs an UPDATE at once and leaves the row map unchanged, so getString still
	 * returns the old value; in Maximo the record holds the new value, returns it at once, and
	 * writes it when its set is saved.
	 */
	public void setValue(String attributeName, boolean value) throws MXException
	{
		server.update("update " + name + " set " + attributeName + " = ? where " + name + "ID = ?", value ? 1 : 0, row.get(name + "ID"));
	}

	public MboValueData getMboInitialValue(String attributeName)
	{
		return new MboValueData(getString(attributeName));
	}

	/** The records the relationship selects, its :attribute markers taken from this record. */
	public MboSetRemote getMboSet(String relationship) throws MXException
	{
		List<Map<String, Object>> rel = server.query("select CHILD, WHERECLAUSE from MAXRELATIONSHIP where PARENT = ? and NAME = ?",
				name, relationship);
		if (rel.isEmpty())
			throw new MXApplicationException("system", "norelationship", new Object[] { name, relationship });
		Map<String, String> values = new HashMap<String, String>();
		for (String attributeName : row.keySet())
			values.put(attributeName, getString(attributeName));
		MboSetRemote set = server.getMboSet((String) rel.get(0).get("CHILD"), null);
		set.setWhere(SqlFormat.replace((String) rel.get(0).get("WHERECLAUSE"), Pattern.compile(":(\\w+)"), values));
		return set;
	}

	/** Stand-in for one of Maximo's values. */
	public static class MboValueData
	{
		private final String value;

		MboValueData(String value)
		{
			this.value = value;
		}

		public String asString()
		{
			return value;
		}
	}
}

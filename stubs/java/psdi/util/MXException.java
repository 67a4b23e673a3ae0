package psdi.util;

/**
 * Stand-in for IBM Maximo's MXException: an error known by its message
 * group, key and parameters.
 */
public class MXException extends Exception
{
	private final String group;
	private final String key;
	private final Object[] params;

	public MXException(String group, String key, Object[] params)
	{
		super(group + "#" + key);
		this.group = group;
		this.key = key;
		this.params = params;
	}

	public String getErrorGroup()
	{
		return group;
	}

	public String getErrorKey()
	{
		return key;
	}

	public Object[] getErrorParams()
	{
		return params;
	}
}

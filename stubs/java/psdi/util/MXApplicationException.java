package psdi.util;

/**
 * Stand-in for IBM Maximo's MXApplicationException: an error of the
 * application's rules.
 */
public class MXApplicationException extends MXException
{
	public MXApplicationException(String group, String key)
	{
		this(group, key, null);
	}

	public MXApplicationException(String group, String key, Object[] params)
	{
		super(group, key, params);
	}
}

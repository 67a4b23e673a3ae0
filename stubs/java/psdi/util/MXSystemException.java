package psdi.util;

/**
 * Stand-in for IBM Maximo's MXSystemException: an error of the system; the
 * integration framework reads key skip_transaction as a skip.
 */
public class MXSystemException extends MXException
{
	public MXSystemException(String group, String key)
	{
		super(group, key, null);
	}
}

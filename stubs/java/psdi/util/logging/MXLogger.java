package psdi.util.logging;

/**
 * Stand-in for IBM Maximo's MXLogger: debug lines go to standard error when
 * the system property maximo.debug is true.
 */
public class MXLogger
{
	public boolean isDebugEnabled()
	{
		return Boolean.getBoolean("maximo.debug");
	}

	public void debug(Object message)
	{
		if (isDebugEnabled())
			System.err.println(message);
	}
}

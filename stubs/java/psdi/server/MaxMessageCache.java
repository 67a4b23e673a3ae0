package psdi.server;

import psdi.util.MXException;

/**
 * Stand-in for IBM Maximo's message cache: message texts from MAXMESSAGES.
 */
public class MaxMessageCache
{
	private final MXServer server;

	MaxMessageCache(MXServer server)
	{
		this.server = server;
	}

	public MaxMessage getMessage(String group, String key) throws MXException
	{
		return new MaxMessage(server.value("select VALUE from MAXMESSAGES where MSGGROUPNAME = ? and MSGKEY = ?", group, key));
	}

	/** Stand-in for one of Maximo's messages. */
	public static class MaxMessage
	{
		private final String message;

		MaxMessage(String message)
		{
			this.message = message;
		}

		public String getMessage()
		{
			return message;
		}
	}
}

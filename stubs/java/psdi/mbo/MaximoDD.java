package psdi.mbo;

import psdi.server.MXServer;

/**
 * Stand-in for IBM Maximo's data dictionary: hands out the translator.
 */
public class MaximoDD
{
	private final MXServer server;

	public MaximoDD(MXServer server)
	{
		this.server = server;
	}

	public Translate getTranslator()
	{
		return new Translate(server);
	}
}

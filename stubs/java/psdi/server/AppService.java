package psdi.server;

import psdi.util.MXException;

/**
 * Stand-in for IBM Maximo's AppService: the service an exit runs in.
 */
public class AppService
{
	public MXServer getMXServer() throws MXException
	{
		return MXServer.getMXServer();
	}
}

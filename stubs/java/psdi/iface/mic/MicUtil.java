package psdi.iface.mic;

import psdi.util.logging.MXLogger;

/**
 * Stand-in for IBM Maximo's MicUtil: the integration framework's logger.
 */
public class MicUtil
{
	public static final MXLogger INTEGRATIONLOGGER = new MXLogger();
}

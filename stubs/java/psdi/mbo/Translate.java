package psdi.mbo;

import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Stand-in for IBM Maximo's Translate: synonym values of a domain
 * (SYNONYMDOMAIN), the most specific site or organization row first.
 */
public class Translate
{
	private static final String SCOPE = " and (SITEID is null or SITEID = ?) and (ORGID is null or ORGID = ?)"
			+ " order by SITEID nulls last, ORGID nulls last";
	private final MXServer server;

	public Translate(MXServer server)
	{
		this.server = server;
	}

	public String toInternalString(String domainId, String value) throws MXException
	{
		return toInternalString(domainId, value, null, null);
	}

	/** The Maximo value of an external value, null when the domain has none. */
	public String toInternalString(String domainId, String value, String siteid, String orgid) throws MXException
	{
		return server.value("select MAXVALUE from SYNONYMDOMAIN where DOMAINID = ? and VALUE = ?" + SCOPE,
				domainId, value, siteid, orgid);
	}

	/** The default value of a Maximo value. */
	public String toExternalDefaultValue(String domainId, String maxvalue, String siteid, String orgid) throws MXException
	{
		return server.value("select VALUE from SYNONYMDOMAIN where DOMAINID = ? and MAXVALUE = ? and DEFAULTS = 1" + SCOPE,
				domainId, maxvalue, siteid, orgid);
	}
}

package psdi.app.site;

import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Stand-in for IBM Maximo's site service: the item set of an organization.
 */
public class SiteServiceRemote
{
	private final MXServer server;

	public SiteServiceRemote(MXServer server)
	{
		this.server = server;
	}

	public String getItemSetIdForOrg(UserInfo userInfo, String orgid) throws MXException
	{
		return server.value("select ITEMSETID from ORGANIZATION where ORGID = ?", orgid);
	}
}

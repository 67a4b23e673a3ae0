package psdi.iface.migexits;

import java.rmi.RemoteException;

import psdi.iface.mic.StructureData;
import psdi.iface.proc.MaxIfaceControl;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/**
 * Stand-in for IBM Maximo's ExternalExit: the user exit the integration
 * framework hands each message to, with the external system, the user and
 * the transaction it runs in.
 */
public class ExternalExit
{
	protected MXTransaction mxTrans;
	private String extSystem;
	private UserInfo userInfo;

	/** What the host hands the exit before a message. */
	public void setup(String extSystem, UserInfo userInfo, MXTransaction mxTrans)
	{
		this.extSystem = extSystem;
		this.userInfo = userInfo;
		this.mxTrans = mxTrans;
	}

	public String getExtSystem()
	{
		return extSystem;
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public MaxIfaceControl getMaxIfaceControl()
	{
		return new MaxIfaceControl();
	}

	public MboSetRemote getMboSet(String name) throws MXException
	{
		return MXServer.getMXServer().getMboSet(name, userInfo);
	}

	public AppService getMboServer()
	{
		return new AppService();
	}

	/** A message from the external system, before Maximo applies it. */
	public StructureData setDataIn(StructureData irData) throws MXException, RemoteException
	{
		return irData;
	}

	/** A message Maximo built, before it goes to the external system. */
	public StructureData setDataOut(StructureData irData) throws MXException, RemoteException
	{
		return irData;
	}
}

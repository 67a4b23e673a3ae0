/*
 * Prepares an inbound vendor record before it is applied. It first maps ORGID through the ORGXREF
 * cross-reference. If OA_OLD_VNDSITECODE is present, it disables the company with that code in the
 * mapped organization. It then marks the record with owner system "OA" and drops CHANGEBY when the
 * GENUSR control for the organization is not null.
 */
package psdi.iface.oa11i;

import java.rmi.RemoteException;

import psdi.iface.mic.StructureData;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class VendorInExt extends ERPInExt
{

	public VendorInExt()
	{
	}

	public StructureData setDataIn(StructureData irData)
	throws MXException, RemoteException
	{
		integrationLogger.debug("Entering VendorInExt.setDataIn");
		if (debug)
			integrationLogger.debug("COMPANY: " + irData.getCurrentData("COMPANY"));
		// ORGID is translated here, before the company lookup below, so that lookup filters on the
		// mapped organization value and not the one received.
		irData.setCurrentData("ORGID", getXREFValue("ORGXREF", irData.getCurrentData("ORGID")));
		if (debug)
			integrationLogger.debug("ORGID: " + irData.getCurrentData("ORGID"));
		if (!irData.isCurrentDataNull("OA_OLD_VNDSITECODE"))
		{
			if (debug)
				integrationLogger.debug("Disabling the old Company: " + irData.getCurrentData("OA_OLD_VNDSITECODE"));
			MboSetRemote compSet = null;
			MboRemote comp = null;
			compSet = getMboSet("COMPANIES");
			// Bound parameters let SqlFormat quote and format each value by the type of the
			// COMPANIES attribute it is compared against.
			SqlFormat sqf = new SqlFormat(getUserInfo(), "company = :1 and orgid = :2");
			sqf.setObject(1, "COMPANIES", "COMPANY", irData.getCurrentData("OA_OLD_VNDSITECODE"));
			sqf.setObject(2, "COMPANIES", "ORGID", irData.getCurrentData("ORGID"));
			compSet.setWhere(sqf.format());
			comp = compSet.moveFirst();
			// When no company matches the old code and organization, nothing is disabled and
			// processing goes on without error.
			if (comp != null)
			{
				// The company set joins the integration's transaction and carries the INTEGRATION
				// flag and sending system, so the DISABLE change is made under that context.
				compSet.setMXTransaction(mxTrans);
				compSet.getMXTransaction().put("INTEGRATION", true);
				compSet.getMXTransaction().put("SENDER", getExtSystem());
				comp.setValue("DISABLE", true);
			}
		}
		irData.setCurrentData("OWNERSYSID", "OA");
		if (!isValueControlNull("GENUSR", irData.getCurrentData("ORGID"), null))
			irData.removeFromCurrentData("CHANGEBY");
		integrationLogger.debug("Leaving VendorInExt.setDataIn");
		return irData;
	}
}

package psdi.iface.oa11i;

import java.rmi.RemoteException;

import psdi.app.site.SiteServiceRemote;
import psdi.iface.mic.StructureData;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The class is used to map item data from ORACLE APPLICATIONS to MAXIMO.
 */
public class ItemInExt extends ERPInExt
{
	/**
	* Constructor
	*/
	public ItemInExt()
	{
		super();
	}

	/**
	* ItemIn EJB logic extension
	*
	*@param irData StructureData
	*@exception MXException
	*@exception RemoteException
	*@return StructureData
	*/
	public StructureData setDataIn(StructureData irData) throws MXException, RemoteException {
		// A transaction is skipped only when both the description and the long description are in
		// a rejected language; if only one is rejected, only that field is dropped and the other
		// is still loaded.
		integrationLogger.debug("Entering ItemInExt.setDataIn");

		boolean rejectDesc,rejectLD;

		if (debug) integrationLogger.debug("ITEMNUM: " + irData.getCurrentData("ITEMNUM"));

		//multi-language handling
		String language = irData.getCurrentData("TRANS_LANGCODE");

		// check language support
		rejectDesc=rejectLanguage("ITEM","DESCRIPTION",language);
		rejectLD= rejectLanguage("ITEM","DESCRIPTION_LONGDESCRIPTION",language);

		if ( rejectDesc && rejectLD )
		{
			integrationLogger.debug("language is not supported - skipping transaction");
			throw new MXSystemException( "iface","skip_transaction" );
		}

		if ( rejectDesc ) irData.removeFromCurrentData("DESCRIPTION");
		if ( rejectLD ) irData.removeFromCurrentData("DESCRIPTION_LONGDESCRIPTION");

		//translate the organization and look up its item set
		String orgId = getXREFValue("ORGXREF", irData.getCurrentData("ITEMSETID"));
		// The incoming ITEMSETID carries an organization value; it is mapped through ORGXREF and
		// then replaced with that organization's item set.
		String itemSetId = ((SiteServiceRemote)MXServer.getMXServer().lookup("SITE")).getItemSetIdForOrg(getUserInfo(),orgId);

		//set itemsetid based on organizationid
		irData.setCurrentData("ITEMSETID", itemSetId);
		if ( debug ) integrationLogger.debug("ITEMSETID: " + irData.getCurrentData("ITEMSETID"));

		//convert lottype
		irData.setCurrentData("LOTTYPE", getXREFValue("LOTTYPEXREF",  orgId, null, irData.getCurrentData("LOTTYPE")));

		// see if this is an updated item row
		MboSetRemote itemSet = getMboSet("ITEM");
		// The existing-item lookup uses the translated item set, not the value that was received.
		SqlFormat sqf = new SqlFormat( getUserInfo(), "itemnum = :1 and itemsetid = :2");
		sqf.setObject(1, "ITEM", "ITEMNUM", irData.getCurrentData("ITEMNUM"));
		sqf.setObject(2, "ITEM", "ITEMSETID", itemSetId);
		itemSet.setWhere( sqf.format());

		//get the existing item, if any
		MboRemote item = itemSet.moveFirst();

		//existing item: leave its rotating flag unchanged
		if ( item != null ) irData.removeFromCurrentData("ROTATING");

		itemSet.close();

		integrationLogger.debug("Leaving ItemInExt.setDataIn");
		return irData;
	}
}

package psdi.iface.oa11i;

import java.rmi.RemoteException;

import psdi.iface.mic.StructureData;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * <p>
 * The outbound exit classes inherit from this class. Its methods translate
 * values from MAXIMO to ORACLE APPLICATIONS and look up what the outbound
 * messages need from MAXIMO.
 * </p>
 */

public class ERPOutExt extends ERPExt {

    /**
     * <p>
     * This method looks up the ORACLE APPLICATIONS value for the given MAXIMO
     * value through the matching cross reference control.
     * 
     * @param crossRefName
     *            cross reference control name
     * @param currentValue
     *            cross reference value currently in MAXIMO
     * @return string of the cross reference value that we want to use
     * @exception MXException
     *                a custom exception
     */
    public String getXREFValue(String crossRefName, String currentValue)
	    throws MXException {
	// The outbound lookup passes true, where ERPInExt passes false.
	return getXREFValue(crossRefName, currentValue, true);
    }

    /**
     * <p>
     * This method looks up the ORACLE APPLICATIONS value for the given MAXIMO
     * value through the matching cross reference control of the organization
     * and site.
     * 
     * @param crossRefName
     *            cross reference control name
     * @param orgid
     *            the organization this control and cross reference value is
     *            tied to
     * @param siteid
     *            the site this control and cross reference value is tied to
     * @param currentValue
     *            cross reference value currently in MAXIMO
     * @return string of the cross reference value that we want to use
     * @exception MXException
     *                a custom exception
     */
    public String getXREFValue(String crossRefName, String orgid,
	    String siteid, String currentValue) throws MXException {
	return getXREFValue(crossRefName, orgid, siteid, currentValue, true);
    }

    /**
     * <p>
     * This method skips the transaction unless its status is one of the
     * values of the given list control.
     * 
     * @param data
     *            the outbound StructureData, current at its header
     * @param controlName
     *            name of the list control of the statuses to send
     * @param orgId
     *            the organization this control is tied to
     * @param siteId
     *            the site this control is tied to
     * @exception MXException
     *                skip_transaction when the status is not in the control
     */
    public void checkStatus(StructureData data, String controlName,
	    String orgId, String siteId) throws MXException {
	if (debug) {
	    integrationLogger.debug("Entering ERPOutExt.checkStatus "
		    + controlName + " STATUS: " + data.getCurrentData("STATUS"));
	}
	// The header STATUS must be one of the control's values for the external system, organization
	// and site.
	if (!getMaxIfaceControl().isControlEqual(getExtSystem(), controlName,
		orgId, siteId, data.getCurrentData("STATUS"))) {
	    integrationLogger.debug("Skipping: status is not in " + controlName);
	    // This error key means skip rather than fail; the tests report it as "skip".
	    throw new MXSystemException("iface", "skip_transaction");
	}
	integrationLogger.debug("Leaving ERPOutExt.checkStatus");
    }

    /**
     * <p>
     * This method turns a MAXIMO GL account into an ORACLE APPLICATIONS
     * account: its components, split at the delimiters of the organization's
     * GL configuration, are joined with the segment separator ".".
     * 
     * @param glAccount
     *            the MAXIMO GL account
     * @param orgId
     *            the organization of the account
     * @return the ORACLE APPLICATIONS account, null for no account
     * @exception MXException
     *                a custom exception
     * @exception RemoteException
     */
    public String getORAGLAccount(String glAccount, String orgId)
	    throws MXException, RemoteException {
	if (debug) {
	    integrationLogger.debug("Entering ERPOutExt.getORAGLAccount "
		    + glAccount);
	}
	// A null account returns null before any GL configuration is read. An empty account comes back
	// empty.
	if (glAccount == null) {
	    return null;
	}
	// Ordering by glorder makes the delimiters apply in the configured component order.
	SqlFormat sqf = new SqlFormat(getUserInfo(), "orgid = :1 order by glorder");
	sqf.setObject(1, "GLCONFIGURE", "ORGID", orgId);
	MboSetRemote glConfigSet = MXServer.getMXServer().getMboSet(
		"GLCONFIGURE", getUserInfo());
	glConfigSet.setWhere(sqf.format());
	String rest = glAccount;
	StringBuffer oraAccount = new StringBuffer();
	for (MboRemote component = glConfigSet.moveFirst(); component != null; component = glConfigSet
		.moveNext()) {
	    String delimiter = component.getString("DELIMITER");
	    // A null or empty delimiter ends the split just like a delimiter that is not found. For
	    // example, with delimiters "-" then "-" and a null last one, "6000-200-300" becomes
	    // "6000.200.300".
	    int end = (delimiter == null || delimiter.length() == 0) ? -1
		    : rest.indexOf(delimiter);
	    if (end < 0) {
		// Splitting stops at the first missing delimiter. The rest goes out unchanged: "6000-20"
		// gives "6000." and then "20", so the result is "6000.20".
		break;
	    }
	    oraAccount.append(rest.substring(0, end)).append(".");
	    // Skips the whole delimiter, so delimiters longer than one character work too.
	    rest = rest.substring(end + delimiter.length());
	}
	glConfigSet.close();
	// The last part gets no trailing ".". With no configuration rows for the organization, the
	// account is returned as it was.
	oraAccount.append(rest);
	if (debug) {
	    integrationLogger.debug("Leaving ERPOutExt.getORAGLAccount "
		    + oraAccount);
	}
	return oraAccount.toString();
    }

    /**
     * <p>
     * This method checks the vendor of the record through the VENDOR
     * relationship.
     * 
     * @see #checkVendor(MboRemote, String, boolean, boolean, String)
     */
    public void checkVendor(MboRemote mbo, String operUnit,
	    boolean purchasing, boolean pay) throws MXException,
	    RemoteException {
	checkVendor(mbo, operUnit, purchasing, pay, "VENDOR");
    }

    /**
     * <p>
     * This method makes sure that the vendor can be sent to ORACLE
     * APPLICATIONS: it exists, is not disabled, belongs to the operating unit
     * and is a purchasing or pay site where asked.
     * 
     * @param mbo
     *            the record that names the vendor
     * @param operUnit
     *            the operating unit the transaction goes to
     * @param purchasing
     *            the vendor must be a purchasing site
     * @param pay
     *            the vendor must be a pay site
     * @param relationship
     *            relationship from the record to its vendor company
     * @exception MXException
     *                oa-invalidvendor when the vendor can't be sent
     * @exception RemoteException
     */
    public void checkVendor(MboRemote mbo, String operUnit,
	    boolean purchasing, boolean pay, String relationship)
	    throws MXException, RemoteException {
	integrationLogger.debug("Entering ERPOutExt.checkVendor");
	MboSetRemote companySet = mbo.getMboSet(relationship);
	MboRemote company = companySet.moveFirst();
	companySet.close();
	// operUnit must not be null, since equals is called on it. A company with no OA_OPERUNIT never
	// matches. Any one failed condition refuses the vendor.
	if (company == null || company.getBoolean("DISABLE")
		|| !operUnit.equals(company.getString("OA_OPERUNIT"))
		|| (purchasing && !company.getBoolean("OA_PURCHASING_SITE"))
		|| (pay && !company.getBoolean("OA_PAY_SITE"))) {
	    // The message parameter is always the record's VENDOR, even when another relationship
	    // named the company.
	    String[] params = new String[] { mbo.getString("VENDOR") };
	    throw new MXApplicationException("iface", "oa-invalidvendor",
		    params);
	}
	integrationLogger.debug("Leaving ERPOutExt.checkVendor");
    }

    /**
     * <p>
     * This method finds the item of a line through its ITEM relationship.
     * 
     * @param line
     *            the line record
     * @return the item, null when the line has none
     */
    private MboRemote getItem(MboRemote line) throws MXException,
	    RemoteException {
	MboSetRemote itemSet = line.getMboSet("ITEM");
	MboRemote item = itemSet.moveFirst();
	itemSet.close();
	return item;
    }

    /**
     * <p>
     * This method gets the ORACLE APPLICATIONS id of the line's item.
     * 
     * @param line
     *            the line record
     * @return EXTERNALREFID of the item, null when the line has no item
     * @exception MXException
     *                a custom exception
     * @exception RemoteException
     */
    public String getItemExtRefID(MboRemote line) throws MXException,
	    RemoteException {
	integrationLogger.debug("Entering ERPOutExt.getItemExtRefID");
	MboRemote item = getItem(line);
	integrationLogger.debug("Leaving ERPOutExt.getItemExtRefID");
	return (item == null) ? null : item.getString("EXTERNALREFID");
    }

    /**
     * <p>
     * This method gets the system that owns the line's item.
     * 
     * @param line
     *            the line record
     * @return OWNERSYSID of the item, an empty string when there is none
     * @exception MXException
     *                a custom exception
     * @exception RemoteException
     */
    public String getOwnersysid(MboRemote line) throws MXException,
	    RemoteException {
	integrationLogger.debug("Entering ERPOutExt.getOwnersysid");
	MboRemote item = getItem(line);
	String ownersysid = (item == null) ? null : item.getString("OWNERSYSID");
	integrationLogger.debug("Leaving ERPOutExt.getOwnersysid");
	// Unlike getItemExtRefID, a missing item or owner gives "" instead of null.
	return (ownersysid == null) ? "" : ownersysid;
    }

    /**
     * <p>
     * This method sets the project and task of the line's financial control
     * in the current data.
     * 
     * @param data
     *            the outbound StructureData, current at the line
     * @param line
     *            the line record
     * @exception MXException
     *                a custom exception
     * @exception RemoteException
     */
    public void setProjTask(StructureData data, MboRemote line)
	    throws MXException, RemoteException {
	integrationLogger.debug("Entering ERPOutExt.setProjTask");
	MboSetRemote fcSet = line.getMboSet("FINCNTRL");
	MboRemote fc = fcSet.moveFirst();
	// With no financial control, OA_PROJECTID and OA_TASKID are left as they were in the data.
	if (fc != null) {
	    data.setCurrentData("OA_PROJECTID", fc.getString("PROJECTID"));
	    data.setCurrentData("OA_TASKID", fc.getString("TASKID"));
	}
	fcSet.close();
	integrationLogger.debug("Leaving ERPOutExt.setProjTask");
    }

    /**
     * <p>
     * This method gets the ORACLE APPLICATIONS expenditure type of an item.
     * 
     * @param itemnum
     *            the item number
     * @return OA_EXPENDTYPE of the item, null when there is none
     * @exception MXException
     *                a custom exception
     * @exception RemoteException
     */
    public String getExpendType(String itemnum) throws MXException,
	    RemoteException {
	integrationLogger.debug("Entering ERPOutExt.getExpendType");
	// Only itemnum is bound, so the first row of the set is used when several match.
	SqlFormat sqf = new SqlFormat(getUserInfo(), "itemnum = :1");
	sqf.setObject(1, "ITEM", "ITEMNUM", itemnum);
	MboSetRemote itemSet = MXServer.getMXServer().getMboSet("ITEM",
		getUserInfo());
	itemSet.setWhere(sqf.format());
	MboRemote item = itemSet.moveFirst();
	itemSet.close();
	integrationLogger.debug("Leaving ERPOutExt.getExpendType");
	return (item == null) ? null : item.getString("OA_EXPENDTYPE");
    }

    /**
     * <p>
     * This method gets the number of the contract line a PO line was
     * released from.
     * 
     * @param poLine
     *            the PO line record
     * @return CONTRACTLINENUM of the contract line, null when there is none
     * @exception MXException
     *                a custom exception
     * @exception RemoteException
     */
    public String getContractLineNum(MboRemote poLine) throws MXException,
	    RemoteException {
	integrationLogger.debug("Entering ERPOutExt.getContractLineNum");
	MboSetRemote contractLineSet = poLine.getMboSet("CONTRACTLINE");
	MboRemote contractLine = contractLineSet.moveFirst();
	contractLineSet.close();
	integrationLogger.debug("Leaving ERPOutExt.getContractLineNum");
	return (contractLine == null) ? null : contractLine
		.getString("CONTRACTLINENUM");
    }
}

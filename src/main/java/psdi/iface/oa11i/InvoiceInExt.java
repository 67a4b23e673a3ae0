package psdi.iface.oa11i;

import java.rmi.RemoteException;
import java.util.List;

import psdi.iface.mic.StructureData;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * <p>
 * This is where you can put all the inbound integration business logic and
 * processing for Invoices.
 * </p>
 */

public class InvoiceInExt extends ERPInExt {
    /**
     * <p>
     * This method reformats the inbound data before processing: it resolves
     * cross reference values and adjusts the invoice header and lines.
     * </p>
     * 
     * @param irData
     *            StructureData object.
     * @return StructureData the updated StructureData Object
     * @exception MXException
     *                a custom exception
     */
    public StructureData setDataIn(StructureData irData) throws MXException,
	    RemoteException {
	integrationLogger.debug("Entering InvoiceInExt.setDataIn");
	String saveponum = "";
	String vInvoiceNum = "";
	boolean onepo = true;
	if (debug)
	    integrationLogger.debug("INVOICENUM: "
		    + irData.getCurrentData("INVOICENUM"));
	if (debug)
	    integrationLogger.debug("VENDOR: "
		    + irData.getCurrentData("VENDOR"));
	// SITEID is copied into the operating-unit attribute before it is cross-referenced below, so
	// that attribute keeps the value as received.
	String domainAttribute = getOPUnitCol("INVOICE", "OFOPUNIT");
	if (!(domainAttribute == null || (domainAttribute.equals("")))) {
	    irData.setCurrentData(domainAttribute,
		    irData.getCurrentData("SITEID"));
	}
	if (debug)
	    integrationLogger
		    .debug("domainAttribute: " + domainAttribute + " SITEID: "
			    + irData.getCurrentData("SITEID"));
	// Organization and site are converted first because the status and document type lookups below
	// use the converted values.
	irData.setCurrentData("ORGID",
		getXREFValue("ORGXREF", irData.getCurrentData("ORGID")));
	if (debug)
	    integrationLogger.debug("ORGID: "
		    + irData.getCurrentData("ORGID"));
	irData.setCurrentData("SITEID",
		getXREFValue("SITEXREF", irData.getCurrentData("SITEID")));
	if (debug)
	    integrationLogger.debug("SITEID: "
		    + irData.getCurrentData("SITEID"));
	if (!irData.isCurrentDataNull("STATUS"))
	    irData.setCurrentData("STATUS", getXREFValue("INVCSTATUSXREF",
		    irData.getCurrentData("ORGID"),
		    irData.getCurrentData("SITEID"), irData
			    .getCurrentData("STATUS")));
	if (!irData.isCurrentDataNull("DOCUMENTTYPE"))
	    irData.setCurrentData("DOCUMENTTYPE", getXREFValue("INVCTYPEXREF",
		    irData.getCurrentData("ORGID"),
		    irData.getCurrentData("SITEID"), irData
			    .getCurrentData("DOCUMENTTYPE")));
	// If STATUSIFACE is 1, invoicenum is taken from the existing invoice
	// with the same vendorinvoicenum, vendor and site
	if (!irData.isCurrentDataNull("STATUSIFACE")
		&& irData.getCurrentData("STATUSIFACE").equals("1")) {
	    // This path returns early and skips the duplicate-number check, the GENUSR handling and
	    // all line processing. If no invoice matches, INVOICENUM becomes an empty string.
	    vInvoiceNum = getInvoiceNum(irData
		    .getCurrentData("VENDORINVOICENUM"), irData
		    .getCurrentData("VENDOR"), irData.getCurrentData("SITEID"));
	    irData.setCurrentData("INVOICENUM", vInvoiceNum);
	    integrationLogger.debug("Leaving InvoiceInExt.setDataIn");
	    return irData;
	}
	// Null out invoicenum if invoicenum already exists for the same site
	// but different vendor
	if (!irData.isCurrentDataNull("INVOICENUM")) {
	    // Only a clash with another vendor clears the number. The same number under the same
	    // vendor is kept.
	    if (InvcNumExists(irData.getCurrentData("INVOICENUM"), irData
		    .getCurrentData("VENDOR"), irData.getCurrentData("SITEID"))) {
		integrationLogger.debug("INVOICENUM already exists,"
			+ " setting it to null");
		irData.setCurrentDataNull("INVOICENUM");
		integrationLogger.debug("Header INVOICENUM after: "
			+ irData.getCurrentData("INVOICENUM"));
	    }
	}
	// Get rid of enterby and changeby when GENUSR is set
	if (!isValueControlNull("GENUSR", irData.getCurrentData("ORGID"), null)) {
	    irData.removeFromCurrentData("ENTERBY");
	    irData.removeFromCurrentData("CHANGEBY");
	}
	List allLines = irData.getChildrenData("INVOICELINE");
	if (allLines != null && allLines.size() > 0) {
	    for (int i = 0; i < allLines.size(); i++) {
		// Makes the line the current record. The calls below read and change line fields until the
		// parent is restored.
		irData.setAsCurrent(allLines, i);
		String invoicelineponum = irData
			.getCurrentData("INVOICELINEPONUM");
		if (debug)
		    integrationLogger.debug("Invoicelineponum: "
			    + invoicelineponum);
		if (debug)
		    integrationLogger.debug("POLINENUM: "
			    + irData.getCurrentData("POLINENUM"));
		if (invoicelineponum != null
			&& !irData.isCurrentDataNull("POLINENUM")) {
		    // Line refers to a PO line, so drop the incoming itemnum
		    irData.removeFromCurrentData("ITEMNUM");
		}
		// saveponum takes the first non-null PO number. A line without a PO number never equals
		// it, so that line clears onepo. For example, lines with PO numbers "P1", null and "P1"
		// leave onepo false.
		if (invoicelineponum != null)
		    if (saveponum.equals(""))
			saveponum = invoicelineponum;
		if (!saveponum.equals(invoicelineponum))
		    onepo = false;
		// Reads ORGID from the header because the line is current here.
		if (!isValueControlNull("GENUSR", irData
			.getParentData("ORGID"), null)) {
		    irData.removeFromCurrentData("ENTERBY");
		}
	    }
	    // Must run before PONUM is set, or PONUM would be written to the last line instead of the
	    // header.
	    irData.setParentAsCurrent();
	}
	// With no lines, onepo stays true and PONUM is set to an empty string.
	if (onepo)
	    irData.setCurrentData("PONUM", saveponum);
	if (debug)
	    integrationLogger.debug("PONUM: "
		    + irData.getCurrentData("PONUM"));
	integrationLogger.debug("Leaving InvoiceInExt.setDataIn");
	return irData;
    }

    /**
     * <p>
     * This method determines whether the invoicenum already exists for the
     * site under a different vendor
     * </p>
     * 
     * @param invoiceNum
     *            invoice number
     * @param vendor
     *            vendor code
     * @param siteID
     *            site id
     * @return true if invoicenum already exists, false otherwise
     * @exception MXException
     *                a custom exception
     * @exception RemoteException
     */
    public boolean InvcNumExists(String invoiceNum, String vendor,
	    String siteID) throws MXException, RemoteException {
	integrationLogger.debug("Entering InvoiceInExt.InvcNumExists");
	boolean invoiceNumExists;
        SqlFormat sqf = new SqlFormat(getUserInfo(),"SITEID = :1 and INVOICENUM = :2 and VENDOR != :3");
        sqf.setObject(1, "INVOICE", "SITEID", siteID);
        sqf.setObject(2, "INVOICE", "INVOICENUM", invoiceNum);
        sqf.setObject(3, "INVOICE", "VENDOR", vendor);
        MboSetRemote invoiceSet = MXServer.getMXServer().getMboSet("INVOICE", getUserInfo());
	invoiceSet.setWhere(sqf.format());
	// Any number of matching rows above zero counts as existing.
	int rowcount = invoiceSet.count();
	if (rowcount != 0) {
	    invoiceNumExists = true;
	} else {
	    invoiceNumExists = false;
	}
	invoiceSet.close();
	integrationLogger.debug("invoiceNumExists: " + invoiceNumExists);
	integrationLogger.debug("Leaving InvoiceInExt.InvcNumExists");
	return invoiceNumExists;
    }

    /**
     * <p>
     * This method finds the invoicenum of the invoice with the given vendor
     * invoice number, vendor and site
     * </p>
     * 
     * @param vndInvoiceNum
     *            vendor invoice number
     * @param vnd
     *            vendor code
     * @param siteID
     *            site id
     * @return invoicenum if such an invoice exists, an empty string otherwise
     * @exception MXException
     *                a custom exception
     * @exception RemoteException
     */
    public String getInvoiceNum(String vndInvoiceNum, String vnd, String siteID)
	    throws MXException, RemoteException {
	integrationLogger.debug("Entering InvoiceInExt.getInvoiceNum");
	String invoiceNum = "";
	MboSetRemote invcSet = null;
	try {
            SqlFormat sqf = new SqlFormat(getUserInfo(),"SITEID = :1 and VENDORINVOICENUM = :2 and VENDOR = :3");
            sqf.setObject(1,"INVOICE","SITEID", siteID);
            sqf.setObject(2,"INVOICE","VENDORINVOICENUM", vndInvoiceNum);
            sqf.setObject(3,"INVOICE","VENDOR", vnd);
            invcSet = MXServer.getMXServer().getMboSet("INVOICE",getUserInfo());
            invcSet.setWhere(sqf.format());
            // Only the first invoice matching the vendor invoice number, vendor and site is used.
            MboRemote invc = invcSet.moveFirst();
	    if (invc != null) {
		invoiceNum = invc.getString("INVOICENUM");
	    }
	} finally {
	    if (invcSet != null) {
		invcSet.close();
	    } // end if
	} // end try/finally
	integrationLogger.debug("Leaving InvoiceInExt.getInvoiceNum");
	return invoiceNum;
    }
}

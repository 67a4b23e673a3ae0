package psdi.iface.oa11i;

import java.rmi.RemoteException;

import psdi.iface.mic.StructureData;
import psdi.iface.proc.MaxIfaceControl;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * <p>
 * Type: Outbound
 * 
 * <p>
 * Purpose: To populate required fields and send GL transactions to Oracle.
 * </p>
 */

public class GLTxnOutExt extends ERPOutExt {

    /**
     * <p>
     * This method is where the messages are sent out from Maximo. This is where
     * we do things like external system reference value lookups, if available,
     * and do any other processing Project (if active) and field setups.
     * 
     * @param irData
     *            a StructureData Object from outbound process
     * @return StructureData Object with all updates completed
     * @exception MXException
     *                a custom exception
     */
    public StructureData setDataOut(StructureData irData) throws MXException,
	    RemoteException {
	integrationLogger.debug("Entering GLTxnOutExt.setDataOut");
	Translate translator = MXServer.getMXServer().getMaximoDD()
		.getTranslator();
	MaxIfaceControl controls = getMaxIfaceControl();
	String orgId = irData.getCurrentData("ORGID");
	String siteId = irData.getCurrentData("SITEID");
	String sourceMbo = irData.getCurrentData("SOURCEMBO");
	// Comparisons below use the internal GLSOURCE value so any synonym of a source object is
	// recognised. The controls are checked with the external value as received.
	String sourceMboInternal = translator.toInternalString("GLSOURCE",
		sourceMbo, siteId, orgId);
	String transtype = irData.getCurrentData("TRANSTYPE");
	// Sources listed in the GLSOURCE control are never sent.
	if (controls.isControlEqual(getExtSystem(), "GLSOURCE", orgId, siteId,
		sourceMbo))
	    throw new MXSystemException("iface", "skip_transaction");
	if (sourceMboInternal.equals("MATRECTRANS")
		|| sourceMboInternal.equals("MATUSETRANS")) {
	    String maxIssueType = translator.toInternalString("ISSUETYP",
		    irData.getCurrentData("ISSUETYPE"), siteId, orgId);
	    if ((maxIssueType != null)
		    && ((maxIssueType.equals("KITBREAK"))
			    || (maxIssueType.equals("KITMAKE")) || (maxIssueType
			    .equals("POCOST")))) {
		integrationLogger
			.debug("SKIP_TRANSACTION, we don't send KITBREAK, KITMAKE or POCOST");
		throw new MXApplicationException("iface", "skip_transaction");
	    }
	}
	if (sourceMboInternal.equals("INVTRANS")) {
	    String maxTransType = translator.toInternalString("ITTYPE",
		    irData.getCurrentData("TRANSTYPE"), siteId, orgId);
	    if ((maxTransType != null) && (maxTransType.equals("KITCOSTVAR"))) {
		integrationLogger
			.debug("SKIP_TRANSACTION, we don't send KITCOSTVAR");
		throw new MXApplicationException("iface", "skip_transaction");
	    }
	}
	// Skipped only when both costs are zero. For example, LINECOST 0 with LOADEDCOST 12.5 is still
	// sent.
	if (irData.getCurrentDataAsDouble("LINECOST") == 0
		&& irData.getCurrentDataAsDouble("LOADEDCOST") == 0) {
	    integrationLogger
		    .debug("Skipping: LINECOST and LOADEDCOST are null or 0");
	    throw new MXSystemException("iface", "skip_transaction");
	}
	// Skip chargeable project transactions unless JEPROJSEND allows this source
	String fcId = irData.getCurrentData("FINCNTRLID");
	// The null check on fcId and the project check come first, so FINCNTRL is queried only when
	// both apply. A chargeable source is still sent if JEPROJSEND lists it.
	if (isProjectInstalled() && fcId!=null && isChargeable(fcId, orgId)
		&& !controls.isControlEqual(getExtSystem(), "JEPROJSEND",
			orgId, siteId, sourceMbo)) {
	    throw new MXSystemException("iface", "skip_transaction");
	}
	// The credit account is required, then the debit account. Each is converted to its Oracle
	// account before the next check.
	if (!irData.isGLDataNull("GLCREDITACCT")) {
	    if (debug)
		integrationLogger.debug("MAXIMO GLCREDITACCT: "
			+ irData.getGL("GLCREDITACCT"));
	    irData.setGL("GLCREDITACCT",
		    getORAGLAccount(irData.getGL("GLCREDITACCT"), orgId));
	    if (debug)
		integrationLogger.debug("ORACLE GLCREDITACCT: "
			+ irData.getGL("GLCREDITACCT"));
	    if (!irData.isGLDataNull("GLDEBITACCT")) {
		if (debug)
		    integrationLogger.debug("MAXIMO GLDEBITACCT: "
			    + irData.getGL("GLDEBITACCT"));
		irData.setGL("GLDEBITACCT",
			getORAGLAccount(irData.getGL("GLDEBITACCT"), orgId));
		if (debug)
		    integrationLogger.debug("ORACLE GLDEBITACCT: "
			    + irData.getGL("GLDEBITACCT"));
		// The accounts are compared after conversion, so two different Maximo accounts that map to
		// the same Oracle account are also skipped.
		if ((irData.getGL("GLCREDITACCT"))
			.equals(irData.getGL("GLDEBITACCT"))) {
		    integrationLogger
			    .debug("Skipping: GLCREDITACCT is same as GLDEBITACCT");
		    throw new MXSystemException("iface", "skip_transaction");
		} else {
		    if (sourceMboInternal.equals("MATRECTRANS")
			    || sourceMboInternal.equals("MATUSETRANS")) {
			// The category key joins the source and issue type with a hyphen. For example, source
			// "A" and issue type "B" give the key "A-B".
			irData.setCurrentData("OA_JE_CATEGORY", getXREFValue(
				"JECATXREF", orgId, siteId,
				sourceMbo + "-"
					+ irData.getCurrentData("ISSUETYPE")));

		    } else if ((sourceMboInternal.equals("SERVRECTRANS"))
			    || (sourceMboInternal.equals("TOOLTRANS"))) {
			irData.setCurrentData("OA_JE_CATEGORY", getXREFValue(
				"JECATXREF", orgId, siteId, sourceMbo));
		    } else {
			irData.setCurrentData("OA_JE_CATEGORY", getXREFValue(
				"JECATXREF", orgId, siteId, transtype));
		    }
		    // ORGID and SITEID are rewritten only after the category lookup. All lookups here use
		    // the Maximo values saved in orgId and siteId, not the rewritten fields.
		    irData.setCurrentData("ORGID",
			    getXREFValue("ORGXREF", orgId));
		    if (debug)
			integrationLogger.debug("ORGID: "
				+ irData.getCurrentData("ORGID"));
		    irData.setCurrentData("SITEID",
			    getXREFValue("SITEXREF", siteId));
		    if (debug)
			integrationLogger.debug("SITEID: "
				+ irData.getCurrentData("SITEID"));
		    irData.setCurrentData(
			    "OA_GLCURNCY",
			    controls.getValueControl(getExtSystem(),
				    "GLCURNCY", orgId, siteId));
		    integrationLogger.debug("Leaving GLTxnOutExt.setDataOut");
		    return irData;
		}
	    } else {
		String[] params = new String[] { "" };
		throw new MXApplicationException("iface", "oa-nogldebitacct",
			params);
	    }
	} else {
	    String[] params = new String[] { "" };
	    throw new MXApplicationException("iface", "oa-noglcreditacct",
		    params);
	}
    }

    /**
     * <p>
     * Here we are determining whether or not the this financial control
     * is chargeable via the FINCNTRL set.
     * </p>
     * 
     * @param fincntrlID
     *            ID of the financial control to check
     * @param orgID
     *            current transaction Organization ID
     * @return the chargeable status of the fincntrl
     * @exception MXException
     *                a custom exception
     * @exception RemoteException
     */
    public boolean isChargeable(String fincntrlID, String orgID)
	    throws MXException, RemoteException {
	integrationLogger.debug("Entering GLTxnOutExt.isChargeable");
	boolean isChargeable = false;
	// Declared outside the try so the finally block can close the set even when building the query
	// fails.
	MboSetRemote fcSet = null;
	try {
            SqlFormat sqf = new SqlFormat(getUserInfo(),"fincntrlid = :1 and orgid = :2");
            sqf.setObject(1, "FINCNTRL", "FINCNTRLID", fincntrlID);
            sqf.setObject(2, "FINCNTRL", "ORGID", orgID);
	    fcSet = MXServer.getMXServer().getMboSet("FINCNTRL",
		    getUserInfo());
	    fcSet.setWhere(sqf.format());
	    MboRemote fc = fcSet.moveFirst();
	    // With no matching financial control the result stays false, so the transaction is not
	    // treated as chargeable.
	    if (fc != null) {
		isChargeable = fc.getBoolean("ISCHARGEABLE");
	    }
	} finally {
	    if (fcSet != null) {
		fcSet.close();
	    } // end if
	} // end try/finally
	integrationLogger.debug("Leaving GLTxnOutExt.isChargeable");
	return isChargeable;
    }
}

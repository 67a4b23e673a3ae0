package psdi.iface.oa11i;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * <p>
 * The inbound exit classes inherit from this class. Its methods translate
 * values from ORACLE APPLICATIONS to MAXIMO and look up what the inbound
 * messages need from MAXIMO.
 * </p>
 */

public class ERPInExt extends ERPExt {

    /**
     * <p>
     * This method looks up the MAXIMO value for the given external value
     * through the matching cross reference control.
     * 
     * @param crossRefName
     *            cross reference control name
     * @param currentValue
     *            cross reference value from ORACLE APPLICATIONS
     * @return string of the cross reference value that we want to use
     * @exception MXException
     *                a custom exception
     */
    public String getXREFValue(String crossRefName, String currentValue)
	    throws MXException {
	// The inbound lookup passes false to the shared lookup, where ERPOutExt passes true for the
	// same call.
	return getXREFValue(crossRefName, currentValue, false);
    }

    /**
     * <p>
     * This method looks up the MAXIMO value for the given external value
     * through the matching cross reference control of the organization and
     * site.
     * 
     * @param crossRefName
     *            cross reference control name
     * @param orgid
     *            the organization this control and cross reference value is
     *            tied to
     * @param siteid
     *            the site this control and cross reference value is tied to
     * @param currentValue
     *            cross reference value from ORACLE APPLICATIONS
     * @return string of the cross reference value that we want to use
     * @exception MXException
     *                a custom exception
     */
    public String getXREFValue(String crossRefName, String orgid,
	    String siteid, String currentValue) throws MXException {
	// Same direction flag as the two-argument form, narrowed to the organization and site.
	return getXREFValue(crossRefName, orgid, siteid, currentValue, false);
    }

    /**
     * <p>
     * This method finds out whether the PO line is already in MAXIMO.
     * 
     * @param ponum
     *            PO number
     * @param polinenum
     *            PO line number
     * @param siteid
     *            site of the PO
     * @return true if the PO line exists, false otherwise
     * @exception MXException
     *                a custom exception
     * @exception RemoteException
     */
    public boolean isPOExist(String ponum, String polinenum, String siteid)
	    throws MXException, RemoteException {
	integrationLogger.debug("Entering ERPInExt.isPOExist");
	// SqlFormat binds each value with the type of its POLINE attribute, so the values are never
	// pasted into the where clause.
	SqlFormat sqf = new SqlFormat(getUserInfo(),
		"ponum = :1 and polinenum = :2 and siteid = :3");
	sqf.setObject(1, "POLINE", "PONUM", ponum);
	sqf.setObject(2, "POLINE", "POLINENUM", polinenum);
	sqf.setObject(3, "POLINE", "SITEID", siteid);
	MboSetRemote poLineSet = MXServer.getMXServer().getMboSet("POLINE",
		getUserInfo());
	poLineSet.setWhere(sqf.format());
	// Only the count is read; the set is closed before returning so no set stays open per call.
	boolean exists = poLineSet.count() > 0;
	poLineSet.close();
	if (debug) {
	    integrationLogger.debug("Leaving ERPInExt.isPOExist exists = "
		    + exists);
	}
	return exists;
    }

    /**
     * <p>
     * This method finds out whether a value in the given language must be
     * rejected: a language other than the MAXIMO base language is taken only
     * by a multi-language attribute.
     * 
     * @param objectName
     *            name of the object
     * @param attributeName
     *            name of the attribute
     * @param language
     *            language code of the value, null for the base language
     * @return true if the attribute can't take the language
     * @exception MXException
     *                a custom exception
     * @exception RemoteException
     */
    public boolean rejectLanguage(String objectName, String attributeName,
	    String language) throws MXException, RemoteException {
	if (debug) {
	    integrationLogger.debug("Entering ERPInExt.rejectLanguage "
		    + objectName + "." + attributeName + " language = "
		    + language);
	}
	boolean reject = false;
	// A null or empty language is the base language: it is never rejected and no database lookup
	// is made.
	if (language != null && !language.equals("")) {
	    MboSetRemote varSet = MXServer.getMXServer().getMboSet("MAXVARS",
		    getUserInfo());
	    varSet.setWhere("varname = 'BASELANGUAGE'");
	    MboRemote baseLanguage = varSet.moveFirst();
	    // Without a BASELANGUAGE row every language counts as foreign and the attribute check
	    // decides. The match ignores case, so "en" equals "EN".
	    if (baseLanguage == null
		    || !language.equalsIgnoreCase(baseLanguage
			    .getString("VARVALUE"))) {
		SqlFormat sqf = new SqlFormat(getUserInfo(),
			"objectname = :1 and attributename = :2 and mlinuse = 1");
		sqf.setObject(1, "MAXATTRIBUTE", "OBJECTNAME", objectName);
		sqf.setObject(2, "MAXATTRIBUTE", "ATTRIBUTENAME", attributeName);
		MboSetRemote attributeSet = MXServer.getMXServer().getMboSet(
			"MAXATTRIBUTE", getUserInfo());
		attributeSet.setWhere(sqf.format());
		// Rejected only when no MAXATTRIBUTE row marks this object and attribute as multi-language
		// (mlinuse = 1).
		reject = attributeSet.count() == 0;
		attributeSet.close();
	    }
	    // Closed on both paths, whether or not the attribute was checked.
	    varSet.close();
	}
	if (debug) {
	    integrationLogger.debug("Leaving ERPInExt.rejectLanguage reject = "
		    + reject);
	}
	return reject;
    }
}

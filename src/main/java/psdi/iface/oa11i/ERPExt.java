package psdi.iface.oa11i;

import java.rmi.RemoteException;

import psdi.iface.mic.MicUtil;
import psdi.iface.migexits.ExternalExit;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

/**
 * <p>
 * We have created this class as a way to eliminate duplicated code. The other
 * exit classes inherit from this class. There are several methods in this
 * class that will be inherited by all the other exit classes.
 * </p>
 */

public class ERPExt extends ExternalExit {
    public static final MXLogger integrationLogger = MicUtil.INTEGRATIONLOGGER;
    /**
     * Read once when the class is initialised, so changing the integration log level at run time
     * does not switch these debug blocks on or off until the class is loaded again.
     */
    public static final boolean debug = integrationLogger.isDebugEnabled();

    /**
     * <p>
     * This method, isProjectInstalled, is used to find out if Project is
     * installed, by checking whether the PROJSEND control exists for the
     * external system. This method is inherited by the other integration
     * classes.
     * 
     * @return boolean of whether Project is installed or not. TRUE or FALSE
     */
    public boolean isProjectInstalled() throws MXException {
	// Project counts as installed whenever the PROJSEND control exists for this external system,
	// whatever value it holds.
	return getMaxIfaceControl().isControlExists(getExtSystem(), "PROJSEND");
    }

    /**
     * <p>
     * This method looks up the cross reference value for the given value
     * through the matching cross reference control.
     * 
     * @param crossRefName
     *            cross reference control name
     * @param currentValue
     *            cross reference value currently in MAXIMO
     * @param fromMaximo
     *            is it to or from Maximo. TRUE or FALSE
     * @return string of the cross reference value that we want to use
     * @exception MXException
     */
    public String getXREFValue(String crossRefName, String currentValue,
	    boolean fromMaximo) throws MXException {
	// Passes no organization or site, so the lookup uses the control's system-level cross
	// reference only.
	return getXREFValue(crossRefName, null, null, currentValue, fromMaximo);
    }

    /**
     * <p>
     * This method looks up the cross reference value for the given value
     * through the matching cross reference control.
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
     * @param fromMaximo
     *            is it to or from Maximo. TRUE or FALSE
     * @return string of the cross reference value that we want to use
     * 
     * @exception MXException
     *                a custom exception
     */
    public String getXREFValue(String crossRefName, String orgid,
	    String siteid, String currentValue, boolean fromMaximo)
	    throws MXException {
	if (debug) {
	    integrationLogger.debug("Entering ERPExt.getXREFValue "
		    + crossRefName + " Cross Reference Before Value: "
		    + currentValue);
	}
	// The lookup runs for the external system this exit is attached to. fromMaximo picks the
	// direction: the Maximo value is mapped to the external one, or the reverse.
	String newValue = getMaxIfaceControl().getXREFControlValue(
		getExtSystem(), crossRefName, orgid, siteid, currentValue,
		fromMaximo);
	if (debug) {
	    integrationLogger.debug("Leaving ERPExt.getXREFValue "
		    + crossRefName + " Cross Reference After Value: "
		    + newValue);
	}
	return newValue;
    }

    /**
     * <p>
     * This is a general method that checks whether a value control has no
     * value. It calls the organization/site version without an organization
     * or site.
     * 
     * @param controlName
     *            name of the control to check
     * @return true if the control value is null or empty
     * @exception MXException
     *                a custom exception
     */
    public boolean isValueControlNull(String controlName) throws MXException {
	return isValueControlNull(controlName, null, null);
    }

    /**
     * <p>
     * This is a general method that checks whether a value control has no
     * value for the given organization and site.
     * 
     * @param controlName
     *            name of the control to check
     * @param orgid
     *            the organization this control is tied to
     * @param siteid
     *            the site this control is tied to
     * @return true if the control value is null or empty
     * @exception MXException
     *                a custom exception
     */
    public boolean isValueControlNull(String controlName, String orgid,
	    String siteid) throws MXException {
	String value = getMaxIfaceControl().getValueControl(getExtSystem(),
		controlName, orgid, siteid);
	// An empty string counts the same as a missing value, so a control set to "" is treated as
	// unset.
	return value == null || value.equals("");
    }

    /**
     * Commonly used method to get the name of the attribute of an object that
     * uses the given domain. Returns an empty string if there is none.
     * 
     * @param objectName
     * @param domainId
     * @return String
     * @exception MXException
     * 
     * @exception RemoteException
     */
    public String getOPUnitCol(String objectName, String domainId)
	    throws MXException, RemoteException {
	if (debug) {
	    integrationLogger.debug("Entering ERPExt.getOPUnitCol objectName = "
		    + objectName + " domainId = " + domainId);
	}
	// Stays empty when no attribute uses the domain, so callers test for "" rather than null.
	String attributeWithDomain = "";
        // Bound parameters typed from the MAXATTRIBUTE columns keep the object and domain names
        // out of the SQL text.
        SqlFormat sqf = new SqlFormat(getUserInfo(),"objectname = :1 and domainid = :2");
        sqf.setObject(1, "MAXATTRIBUTE", "OBJECTNAME", objectName);
        sqf.setObject(2, "MAXATTRIBUTE", "DOMAINID", domainId);
	MboSetRemote attributeSet = MXServer.getMXServer().getMboSet(
		"MAXATTRIBUTE", getUserInfo());
	attributeSet.setWhere(sqf.format());
        // Only the first matching attribute is used. If several attributes of the object share the
        // domain, the query sets no order for which one wins.
        MboRemote attribute = attributeSet.moveFirst();
	if (attribute != null) {
	    attributeWithDomain = attribute.getString("ATTRIBUTENAME");
	}
	attributeSet.close();
	if (debug) {
	    integrationLogger
		    .debug("Leaving ERPExt.getOPUnitCol attributeWithDomain  = "
			    + attributeWithDomain);
	}
	return attributeWithDomain;
    }
}

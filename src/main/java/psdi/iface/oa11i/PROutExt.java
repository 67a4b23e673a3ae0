/*
 * Prepares an outbound purchase requisition for the external financial system and stops with a
 * skip_transaction exception when the requisition's status is not one the PRSEND control allows.
 * setDataOut first maps the header: it translates the status, maps org and site through
 * cross-references, adds currency and numbering flags, and enforces required fields. It then moves
 * the current-data cursor through each PRLINE child to map GL accounts, category, line type, item
 * and storeroom. For each line it calls getDestTypeCode, which reads the orgId, siteId, genitem
 * and genstore fields that setDataOut fills, so setDataOut must run first.
 */
package psdi.iface.oa11i;

import java.rmi.RemoteException;
import java.util.List;

import psdi.iface.mic.StructureData;
import psdi.iface.proc.MaxIfaceControl;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * ORACLE E-Business Suite Release 11i
 *
 * Purchase Requisition interface extension class.
 * File Name: PROutExt.java
 *
 *
 */
public class PROutExt extends ERPOutExt {

    /**
     * Taken from the incoming header at the start of each setDataOut call, before ORGID and SITEID
     * in the structure are replaced, so later control lookups keep using the internal org and
     * site.
     */
    String orgId = "";
    String siteId = "";
    String genitem = "";
    String genstore = "";

    /**
     * Public class constructor
     */
    public PROutExt() {
    }

    /**
     * Prepare Structure Data
     *
     * @param       irData
     * @return      StructureData
     * @exception   MXException
     * @exception   RemoteException
     */

    public StructureData setDataOut(StructureData irData) throws MXException, RemoteException {

        integrationLogger.debug("Entering PROutExt.setDataOut");

        if (debug) {
            integrationLogger.debug("PR Number is " + irData.getCurrentData("PRNUM"));
        }

        MaxIfaceControl controls = getMaxIfaceControl();

        // The translator converts between external values and internal domain values, scoped here
        // by site and org.
        Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();

        orgId = irData.getCurrentData("ORGID");
        siteId = irData.getCurrentData("SITEID");

        String genusr = controls.getValueControl(getExtSystem(), "GENUSR", orgId, siteId);
        genitem = controls.getValueControl(getExtSystem(), "GENITEM", orgId, siteId);
        genstore = controls.getValueControl(getExtSystem(), "GENSTORE", orgId, siteId);

        // Translated now but written back only after the PRSEND check, which compares the
        // untranslated STATUS value.
        String status = translator.toInternalString("PRSTATUS", irData.getCurrentData("STATUS"), siteId, orgId);

        if (debug) {
            integrationLogger.debug("External System and Siteid are " + getExtSystem() + siteId);
        }

        // Throwing here skips the whole requisition before any field in irData has been changed.
        if (!controls.isControlEqual(getExtSystem(), "PRSEND", orgId, siteId, irData.getCurrentData("STATUS"))) {
            throw new MXSystemException("iface", "skip_transaction");
        } else {
            irData.setCurrentData("ORGID", getXREFValue("ORGXREF", orgId));
            if (debug) {
                integrationLogger.debug("ORGID: " + irData.getCurrentData("ORGID"));
            }

            if (debug) {
                integrationLogger.debug("Before STATUS: " + irData.getCurrentData("STATUS"));
            }

            irData.setCurrentData("STATUS", status);

            if (debug) {
                integrationLogger.debug("After STATUS: " + irData.getCurrentData("STATUS"));
            }

            // An empty requester falls back to the person linked to the current interface user.
            if (irData.isCurrentDataNull("REQUESTEDBY")) {
                irData.setCurrentData("REQUESTEDBY", getUserInfo().getPersonId());

            }

            // When an operating-unit column is configured and filled on this requisition, its
            // value becomes SITEID; otherwise the site is mapped through SITEXREF.
            String domainAttribute = getOPUnitCol("PR", "OFOPUNIT");

            if ((domainAttribute != null) && (!domainAttribute.equals("")) && (!irData.isCurrentDataNull(domainAttribute))) {
                irData.setCurrentData("SITEID", irData.getCurrentData(domainAttribute));
            } else {
                irData.setCurrentData("SITEID", getXREFValue("SITEXREF", siteId));
            }

            if (debug) {
                integrationLogger.debug("SITEID: " + irData.getCurrentData("SITEID"));
            }

            // The vendor is checked only for non-internal requisitions that name one, and against
            // the already-mapped SITEID.
            if (!irData.getCurrentDataAsBoolean("INTERNAL") && !irData.isCurrentDataNull("VENDOR")) {
                checkVendor(irData.getCurrentMbo(), irData.getCurrentData("SITEID"), true, false);
            }

            // Without a ship-to attention the requisition cannot be sent, so the whole transaction
            // fails rather than just one line.
            if (irData.isCurrentDataNull("SHIPTOATTN")) {
                throw new MXApplicationException("iface", "oa-noshiptoattn");
            }

            irData.setCurrentData("OA_GLCURNCY", controls.getValueControl(getExtSystem(), "GLCURNCY", orgId, siteId));

            if (debug) {
                integrationLogger.debug("OA_GLCURNCY: " + irData.getCurrentData("OA_GLCURNCY"));
            }

            irData.setCurrentData("OA_GLCURNCYTYPE", controls.getValueControl(getExtSystem(), "GLCURNCYTYPE", orgId, siteId));

            if (debug) {
                integrationLogger.debug("OA_GLCURNCYTYPE: " + irData.getCurrentData("OA_GLCURNCYTYPE"));
            }

            // The boolean control is flattened to "1" or "0" so it can travel as ordinary field
            // data.
            irData.setCurrentData("OA_USEPRNUM", controls.isControlTrue(getExtSystem(), "USEPRNUM", orgId, siteId) ? "1" : "0");

            if (debug) {
                integrationLogger.debug("OA_USEPRNUM: " + irData.getCurrentData("OA_USEPRNUM"));
            }

            // Inside this loop setAsCurrent points every getCurrentData and setCurrentData call at
            // line i, and setParentAsCurrent afterwards makes the header current again before
            // irData is returned.
            List allLines = irData.getChildrenData("PRLINE");
            if (allLines != null && allLines.size() > 0) {
                for (int i = 0; i < allLines.size(); i++) {
                    irData.setAsCurrent(allLines, i);
                    String prLineNum = irData.getCurrentData("PRLINENUM");
                    // The starting value is always overwritten by getOwnersysid before it is used.
                    String itmOwnersysId = "M";
                    String itmCategory = "";
                    String linetype = "";
                    String params[] = {
                            prLineNum
                    };
                    if (debug) {
                        integrationLogger.debug("PR Line Number is " + prLineNum);
                    }

                    if (genusr != null && !genusr.equals("")) {
                        irData.setCurrentData("ENTERBY", genusr);
                    }

                    // A credit account is optional and mapped only when present, but a missing
                    // debit account fails the whole requisition.
                    if (!irData.isGLDataNull("GLCREDITACCT")) {
                        irData.setGL("GLCREDITACCT", getORAGLAccount(irData.getGL("GLCREDITACCT"), orgId));
                    }

                    if (irData.isGLDataNull("GLDEBITACCT")) {
                        throw new MXApplicationException("iface", "oa-nogldebitacct");
                    }
                    irData.setGL("GLDEBITACCT", getORAGLAccount(irData.getGL("GLDEBITACCT"), orgId));

                    // params carries the line number into the error message, so the user can tell
                    // which line has no order unit.
                    if (irData.isCurrentDataNull("ORDERUNIT")) {
                        throw new MXApplicationException("iface", "oa-noorderunit", params);

                    }
                    if (!irData.isCurrentDataNull("CATEGORY")) {
                        itmCategory = translator.toInternalString("CATEGORY", irData.getCurrentData("CATEGORY"));
                        irData.setCurrentData("CATEGORY", itmCategory);
                    }

                    // OA_CATEGORYID must be mapped from the raw LINETYPE before the value is
                    // replaced by its LINETYPEXREF mapping; linetype keeps the internal
                    // translation for the ITEM test.
                    if (!irData.isCurrentDataNull("LINETYPE")) {
                        irData.setCurrentData("OA_CATEGORYID", getXREFValue("OACATXREF", orgId, siteId, irData.getCurrentData("LINETYPE")));
                        linetype = translator.toInternalString("LINETYPE", irData.getCurrentData("LINETYPE"));
                        irData.setCurrentData("LINETYPE", getXREFValue("LINETYPEXREF", orgId, siteId, irData.getCurrentData("LINETYPE")));
                    }

                    // The line's record is found by PRLINEID in the header record's PRLINE set,
                    // for owner-system and external item lookups.
                    MboSetRemote prLineSet = irData.getCurrentMbo().getMboSet("PRLINE");
                    MboRemote prLineMbo = prLineSet.getMboForUniqueId(irData.getCurrentDataAsLong("PRLINEID"));

                    itmOwnersysId = getOwnersysid(prLineMbo);
                    irData.setCurrentData("OA_ITEM_ID", getItemExtRefID(prLineMbo));
                    // linetype stays "" when LINETYPE is empty, so such lines also lose ITEMNUM;
                    // only ITEM lines keep it, and they get the generic item when GENITEM is set
                    // and the item's owner is not "OA".
                    if (!linetype.equals("ITEM")) {
                        irData.setCurrentDataNull("ITEMNUM");
                    } else if ((genitem != null) && (!genitem.equals("")) && (!itmOwnersysId.equals("OA"))) {
                        irData.setCurrentData("ITEMNUM", genitem);
                    }

                    // Computed after ITEMNUM and CATEGORY have been adjusted, using the same owner
                    // system found above.
                    irData.setCurrentData("OA_DEST_TYPE_CODE", getDestTypeCode(irData, itmOwnersysId));


                    // Only lines that already name a storeroom get the generic store; empty
                    // STORELOC stays empty.
                    if (!irData.isCurrentDataNull("STORELOC")) {
                        if ((genstore != null) && (!genstore.equals(""))) {
                            irData.setCurrentData("STORELOC", genstore);
                        }
                    }

                    if (debug) {
                        integrationLogger.debug("itmOwnersysId: " + itmOwnersysId);
                    }
                    if (debug) {
                        integrationLogger.debug(" ITEMUM: " + irData.getCurrentData("ITEMNUM"));
                    }

                    if (debug) {
                        integrationLogger.debug(" STORELOC: " + irData.getCurrentData("STORELOC"));
                    }


                    // Project data is added only when projects are installed, PROJPR is on and the
                    // line has a financial control ID; charge org and expenditure type fill in
                    // blanks only, and the expenditure type is looked up from ITEMNUM after any
                    // generic-item replacement.
                    if (isProjectInstalled() && controls.isControlTrue(getExtSystem(), "PROJPR", orgId, siteId)) {
                        if (!irData.isCurrentDataNull("FINCNTRLID")) {
                            if (irData.isCurrentDataNull("OA_CHARGE_ORG")) {
                                irData.setCurrentData("OA_CHARGE_ORG", controls.getValueControl(getExtSystem(), "CHARGEORG", orgId, siteId));
                            }

                            setProjTask(irData, prLineMbo);
                            if (irData.isCurrentDataNull("OA_EXPENDTYPE")) {
                                irData.setCurrentData("OA_EXPENDTYPE", getExpendType(irData.getCurrentData("ITEMNUM")));
                            }
                        }
                    }

                }
                irData.setParentAsCurrent();
            }

            integrationLogger.debug("Leaving PROutExt.setDataOut");
            return irData;
        }
    }

    /** Returns Destination Type Code */
    public String getDestTypeCode(StructureData irData,String itmOwnersysId)
    throws MXException, RemoteException
    {
        // Picks the line's destination type from the issue flag, the header's internal flag, the
        // stock category and the generic item and store settings; an internal requisition that is
        // not handled as stock is rejected.
        integrationLogger.debug("Entering PROutExt.getDestTypeCode");
        MaxIfaceControl controls = getMaxIfaceControl();
        Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
        String v_DestinationTypeCode = "";

        // Translated with site and org; setDataOut has already written an internal value to
        // CATEGORY when it was set.
        String category = translator.toInternalString("CATEGORY", irData.getCurrentData("CATEGORY"),siteId,orgId);
        boolean issue = irData.getCurrentDataAsBoolean("ISSUE");
        // INTERNAL belongs to the header, so it is read through getParentData while the line is
        // current.
        boolean internal = irData.getParentData("INTERNAL").equals("1");
        if (debug) {
            integrationLogger.debug("ISSUE: " + irData.getCurrentData("ISSUE"));
            integrationLogger.debug("INTERNAL: " + irData.getParentData("INTERNAL"));
            integrationLogger.debug("GENITEM: " + genitem);
            integrationLogger.debug("GENSTORE: " + genstore);
        }

        // Example: an issued line on a non-internal requisition gets DTC_EXP here whatever its
        // category.
        if (issue && (!internal))
        {
            v_DestinationTypeCode = controls.getValueControl(getExtSystem(), "DTC_EXP", orgId, siteId);
        }
        else if (!issue &&
                category != null && category.equals("STK") &&
                (genitem == null || genitem.equals("") || itmOwnersysId.equals("OA")) &&
                (genstore == null || genstore.equals("")))
        {
            v_DestinationTypeCode = controls.getValueControl(getExtSystem(), "DTC_INV", orgId, siteId);
        }
        else if (!issue && !internal)
        {
            v_DestinationTypeCode = controls.getValueControl(getExtSystem(), "DTC_EXP", orgId, siteId);
            integrationLogger.debug("getDestTypeCode 3");
        }
        // Requisition is internal, not supported by the API
        else if(internal)
        {
            throw new MXApplicationException("iface", "oa-intreqerror");
        }

        if (debug) {
            integrationLogger.debug("v_DestinationTypeCode  = " + v_DestinationTypeCode);
        }
        integrationLogger.debug("Leaving PROutExt.getDestTypeCode");
        return v_DestinationTypeCode;
    }

}

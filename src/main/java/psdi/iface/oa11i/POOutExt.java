/*
 * Prepares an outbound purchase order for an Oracle Applications interface: setDataOut runs a
 * status check, then setHeaderDataOut decides whether to skip the transaction, validates and
 * translates header fields, and calls setLineDataOut for each POLINE child before optionally
 * inserting a close line with addCloseLine. Skips and missing-data errors are raised as
 * MXApplicationException, which stops the remaining steps. The header keeps internal values in
 * locals before the structure's fields are overwritten, and the line step relies on that order: it
 * gets the internal siteID and reads header POTYPE after it holds the internal type.
 */
package psdi.iface.oa11i;

import java.rmi.RemoteException;
import java.util.List;

import org.jdom.Element;

import psdi.iface.mic.StructureData;
import psdi.iface.proc.MaxIfaceControl;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class POOutExt extends ERPOutExt
{    
    /**
     * Runs checkStatus for POSEND with the header's ORGID and SITEID before any header field is
     * rewritten, then hands all mapping to setHeaderDataOut and returns the same structure.
     */
    public StructureData setDataOut(StructureData odData)
    throws MXException, RemoteException {
        integrationLogger.debug("Entering POOutExt.setDataOut");
        checkStatus(odData, "POSEND", 
            odData.getCurrentData("ORGID"),
            odData.getCurrentData("SITEID"));
        setHeaderDataOut(odData);
        integrationLogger.debug("Leaving POOutExt.setDataOut");
        return odData;
    }
    
    public void setHeaderDataOut(StructureData odData)
    throws MXException, RemoteException {
        integrationLogger.debug("Entering POOutExt.setHeaderDataOut");
        MaxIfaceControl controls = getMaxIfaceControl();
        Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();

        String poNum = odData.getCurrentData("PONUM");
        String orgID = odData.getCurrentData("ORGID");
        String siteID = odData.getCurrentData("SITEID");
        String sourceStatus = odData.getCurrentData("STATUS");
        // STATUS and POTYPE are translated to internal codes here; the skip rules and the later
        // write-backs use these internal codes, not the raw strings.
        String status = translator.toInternalString("POSTATUS", sourceStatus, siteID, orgID);
        String sourcePOType = odData.getCurrentData("POTYPE");
        String poType = translator.toInternalString("POTYPE", sourcePOType, siteID, orgID);
        String intfaceID = getExtSystem();
        // POAPI "STD" narrows which PO types and statuses are sent; "CAI" enables the
        // purchase-agent check and the close line.
        String poAPI = controls.getValueControl(intfaceID, "POAPI", orgID, siteID);

        if (debug) integrationLogger.debug("PONUM: " + poNum);

        // Skip transactions in Pending Approval or Closed status
        if (status != null && status.equals("WAPPR")) {
            // A WAPPR or CLOSE status ends processing with SKIP_TRANSACTION before anything in the
            // structure has changed.
            if (debug) integrationLogger.debug("Skipping transaction status "+status);
            throw new MXApplicationException("iface","SKIP_TRANSACTION");
        }
        if (status != null && status.equals("CLOSE")) {
            if (debug) integrationLogger.debug("Skipping transaction status "+status);
            throw new MXApplicationException("iface","SKIP_TRANSACTION");
        }
        
        // If the transaction was coming from an internal requisition, then skip it
        if (odData.getCurrentDataAsBoolean("INTERNAL")) {
            if (debug) integrationLogger.debug("Skipping transaction INTERNAL");
            throw new MXApplicationException("iface","SKIP_TRANSACTION");
        }

        // Skip transaction if type is anything other than STD or CHG when connecting to the Standard API
        if (poType != null && !poType.equals("STD") && !poType.equals("CHG") && poAPI != null && poAPI.equals("STD")) {
            // Under the Standard API only STD and CHG pass; e.g. internal type REL with POAPI STD
            // is skipped, while the same PO with POAPI CAI continues. A null poType or POAPI never
            // triggers this skip.
            if (debug) integrationLogger.debug("Skipping transaction PO Type "+poType+" for STD API");
            throw new MXApplicationException("iface","SKIP_TRANSACTION");            
        }

        // Skip cancelled transactions when connecting to the Standard API
        if (status != null && status.equals("CAN") && poAPI != null && poAPI.equals("STD")) {
            // CAN is skipped only under the Standard API; with any other POAPI a cancelled PO
            // continues.
            if (debug) integrationLogger.debug("Skipping transaction status "+status+" for STD API");
            throw new MXApplicationException("iface","SKIP_TRANSACTION");            
        }
        
        // The structure's ORGID now holds the ORGXREF value, while the local orgID keeps the
        // internal org for the control lookups later in this method.
        odData.setCurrentData("ORGID",getXREFValue("ORGXREF",orgID));
               
        //------------------------------
        //Program operating unit 
        // at the header level and set
        // SITEID accordingly
        //------------------------------
        String domainAttribute = getOPUnitCol("PO","OFOPUNIT");
        // A configured and filled operating-unit column supplies the outbound SITEID; otherwise
        // the internal site goes through SITEXREF. The local siteID still holds the internal site.
        if (domainAttribute != null && !domainAttribute.equals("") && !odData.isCurrentDataNull(domainAttribute)) {
            odData.setCurrentData("SITEID",odData.getCurrentData(domainAttribute));
        }
        else {
            odData.setCurrentData("SITEID",getXREFValue("SITEXREF",siteID));
        }
        // Next, checkVendor (only when VENDOR is set) receives this outbound SITEID; then a null
        // PAYMENTTERMS or BILLTO fails, and a null PURCHASEAGENT fails only under CAI.
        if (debug)
            integrationLogger.debug("SITEID: " +
                    odData.getCurrentData("SITEID"));

        //------------------------------
        //Convert vendor to External
        // Vendor ID and Name
        //------------------------------
        if (!odData.isCurrentDataNull("VENDOR")) 
            checkVendor(odData.getCurrentMbo(), 
                        odData.getCurrentData("SITEID"), true, false, "PO_VENDOR");

        //------------------------------
        //Program NOPAYMENTTERMS error
        // if PAYMENTTERMS is null
        //------------------------------
        if (odData.isCurrentDataNull("PAYMENTTERMS"))
                throw new MXApplicationException("iface","oa-nopaymentterms");

        //------------------------------
        //Program NOPURCHSAGENT error
        // if PURCHASEAGENT is null
        //------------------------------
        if (odData.isCurrentDataNull("PURCHASEAGENT") && poAPI != null && poAPI.equals("CAI"))
                throw new MXApplicationException("iface","oa-nopurchaseagent");

        //------------------------------
        //Program NOBILLTO error if
        // BILLTO is null
        //------------------------------
        if (odData.isCurrentDataNull("BILLTO"))
                throw new MXApplicationException("iface","oa-nobillto");

        //------------------------------
        //Status XREF
        //------------------------------
        if (!odData.isCurrentDataNull("STATUS")) {
            // The internal status computed at the top replaces STATUS only when STATUS is present;
            // POTYPE below follows the same rule.
            if (debug)
                integrationLogger.debug("Before STATUS: " +
                odData.getCurrentData("STATUS"));
            odData.setCurrentData("STATUS",status);
            if (debug)
                integrationLogger.debug("After STATUS: " +
                odData.getCurrentData("STATUS"));
        }

        //------------------------------
        //POType XREF
        //------------------------------
        if (!odData.isCurrentDataNull("POTYPE")) {
            if (debug)
                integrationLogger.debug("Before POTYPE: " +
                odData.getCurrentData("POTYPE"));
            // setLineDataOut later reads this internal POTYPE from the parent to detect REL.
            odData.setCurrentData("POTYPE",poType);
            if (debug)
                integrationLogger.debug("After POTYPE: " +
                odData.getCurrentData("POTYPE"));
        }

        //------------------------------
        //Program Control User
        //------------------------------
        if (!isValueControlNull("GENUSR", 
            orgID, siteID))
       odData.setCurrentData("CHANGEBY",
        controls.getValueControl(intfaceID,
            "GENUSR", orgID, siteID));

        //------------------------------
        //POAPI selects the CAI or
        // the Standard API
        //------------------------------
        odData.setCurrentData("OA_POAPI",poAPI);
        // Before this, CHANGEBY was set to the GENUSR value when that control has one.
        if (debug)
            integrationLogger.debug("OA_POAPI: " +
                odData.getCurrentData("OA_POAPI"));

        //------------------------------
        //Oracle Currency Code
        //------------------------------
        odData.setCurrentData("OA_GLCURNCYTYPE", 
            controls.getValueControl(intfaceID,
            "GLCURNCYTYPE", orgID, siteID));
        if (debug)
            integrationLogger.debug("OA_GLCURNCYTYPE: " +
                odData.getCurrentData("OA_GLCURNCYTYPE"));

        //------------------------------
        //POLINE data out
        //------------------------------
        List allLines = odData.getChildrenData("POLINE");
        // Each line is made current and given the internal siteID captured before SITEID was
        // rewritten, so the multisite check in setLineDataOut compares against the internal site.
        if (allLines != null && allLines.size() > 0) {
            for (int i=0;i < allLines.size();i++) { 
            odData.setAsCurrent(allLines,i);
            setLineDataOut(odData, siteID);
        }
        odData.setParentAsCurrent();
        }

        // When a replaced or changed PO goes from Pending Approval to Approved through the CAI service,
        // add a close line to the transaction
        String prevStatus = odData.getCurrentMbo().getMboInitialValue("STATUS").asString();
        // prevStatus comes from the MBO's initial STATUS value and is translated with the
        // two-argument form, without site or org, before the comparison below.
        if (debug) integrationLogger.debug("Previous PO status before translation: "+prevStatus);
        prevStatus = translator.toInternalString("POSTATUS",prevStatus);
        if (debug) integrationLogger.debug("Previous PO status after translation: "+prevStatus);

        String action = odData.getCurrentAction();
        // A close line is added only for CAI, a Replace or Change action, and a move from WAPPR to
        // APPR; e.g. an APPR PO whose previous status was APPR gets none. It is added after the
        // line loop, so setLineDataOut never processes it.
        if (poAPI != null && poAPI.equals("CAI") && 
            (action.equals("Replace") || action.equals("Change")) &&
                status.equals("APPR") && prevStatus.equals("WAPPR")) {
            addCloseLine(odData,allLines);
        }

        integrationLogger.debug("Leaving POOutExt.setHeaderDataOut");
    }
    
    /**
     * Maps the POLINE that is current in odData; siteID is the header's internal site. Each
     * validation failure carries the line number in params. OA_CATEGORYID is looked up from
     * LINETYPE before LINETYPEXREF replaces LINETYPE, so that order must hold.
     */
    public void setLineDataOut(StructureData odData, String siteID)
    throws MXException, RemoteException {
        integrationLogger.debug("Entering POOutExt.setLineDataOut");
        MaxIfaceControl controls = getMaxIfaceControl();
        Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
        String intfaceID = getExtSystem();
        // Parent values are read as they stand at call time: ORGID and SITEID already outbound,
        // POTYPE and STATUS already internal.
        String reqdDate = odData.getParentData("REQUIREDDATE");
        String vendorDate = odData.getParentData("VENDELIVERYDATE");
        String poType = odData.getParentData("POTYPE");
        String shipto = odData.getParentData("SHIPTO");
        // orgID comes from the line's own ORGID before it is overwritten with the header's
        // translated ORGID, so every lookup here uses the line's internal org.
        String orgID = odData.getCurrentData("ORGID");
    String polineNum = odData.getCurrentData("POLINENUM");
    String[] params = new String[1];
    params[0] = polineNum;
    
    // The TOSITEID check that follows uses the internal siteID and must stay before TOSITEID is
    // set to the outbound header site near the end; a line for another site fails with
    // oa-multisitepo.
    if (debug) integrationLogger.debug("PO Line Number is "+polineNum);

    //------------------------------
        //Set ORGID from the header
        //------------------------------
        odData.setCurrentData("ORGID",
                odData.getParentData("ORGID"));

        //------------------------------
        //SkipLine Error for multisite PO
        //Only process Acceptances created
        //for the siteID that was processed
        //when search for PO
        //------------------------------
        if (!odData.getCurrentData("TOSITEID").equals(siteID)) 
        throw new MXApplicationException("iface","oa-multisitepo",params);


        //------------------------------
        //Setup CR branch GLCode
        //------------------------------
        if (odData.isGLDataNull("GLCREDITACCT")) 
            throw new MXApplicationException("iface","oa-noglcreditacct",params);
        else
            odData.setGL("GLCREDITACCT",
            getORAGLAccount(odData.getGL("GLCREDITACCT"),orgID));

        //------------------------------
        //Setup DR branch GLCode
        //------------------------------
        if (odData.isGLDataNull("GLDEBITACCT")) 
            throw new MXApplicationException("iface","oa-nogldebitacct",params);
        else
            odData.setGL("GLDEBITACCT",
            getORAGLAccount(odData.getGL("GLDEBITACCT"),orgID));

        //------------------------------
        //Program NOORDERUNIT error if
        // ORDERUNIT is null
        //------------------------------
        if (odData.isCurrentDataNull("ORDERUNIT"))
                throw new MXApplicationException("iface","oa-noorderunit",params);

        //------------------------------
        //Program NOSHIPTO error if
        // SHIPTO is null
        //------------------------------
        if ((odData.isCurrentDataNull("SHIPTO")) && (shipto == null || shipto.equals("")))
                throw new MXApplicationException("iface","oa-noshipto",params);

        //------------------------------
        //Program NODELIVERYDATE error if
        // no delivery date is set
        //------------------------------
        if ((reqdDate == null || reqdDate.equals("")) &&
            (vendorDate == null || vendorDate.equals("")) &&
            (odData.isCurrentDataNull("REQDELIVERYDATE")) &&
            (odData.isCurrentDataNull("VENDELIVERYDATE")) )
                throw new MXApplicationException("iface","oa-nodeliverydate",params);

        
        //------------------------------
        //Get the PO line mbo
        //------------------------------
        MboSetRemote poLineSet = odData.getCurrentMbo().getMboSet("POLINE");
        // The line MBO is found by POLINEID in the current MBO's POLINE set; the item, contract,
        // owner and project helpers below read from it.
        MboRemote poLineMbo = poLineSet.getMboForUniqueId(odData.getCurrentDataAsLong("POLINEID"));

        //------------------------------
        //Set OA_ITEM_ID to the 
        // ref id instead of item num
        //------------------------------
        if (!odData.isCurrentDataNull("ITEMNUM")) {
            // OA_ITEM_ID is filled only when the line has an ITEMNUM.
            odData.setCurrentData("OA_ITEM_ID",getItemExtRefID(poLineMbo));
        }

        //------------------------------
        //If from a contract set the line num to the 
        // contract line num
        //------------------------------
        if (poType != null && poType.equals("REL")) {
            // For a release PO the outbound POLINENUM becomes the contract line number; params
            // still holds the original number.
            odData.setCurrentData("POLINENUM",getContractLineNum(poLineMbo));
        }

        //------------------------------
        //DESTINATION_TYPE_CODE
        //-----------------------------
        String category = translator.toInternalString("CATEGORY",odData.getCurrentData("CATEGORY"), siteID, orgID);
        boolean stockEnabled = (category != null && category.equals("STK")); // true if the category is stock
        // DTC_INV is chosen only for a non-issue line with no GENSTORE, a stock category, and
        // either no GENITEM or an item owned by OA; e.g. a stock line with GENSTORE set gets
        // DTC_EXP.
        if (!odData.getCurrentDataAsBoolean("ISSUE") && // not a PR issue
            (isValueControlNull("GENITEM", orgID, siteID) ||  // no generic item num
             getOwnersysid(poLineMbo).equals("OA")) && // the item on the line is ours
             isValueControlNull("GENSTORE", orgID, siteID) && // no generic store loc
             stockEnabled) // item category is a stock item
             {
            odData.setCurrentData("OA_DEST_TYPE_CODE",
                controls.getValueControl(intfaceID, "DTC_INV", orgID,siteID));
        } 
        else {
            odData.setCurrentData("OA_DEST_TYPE_CODE",
                controls.getValueControl(intfaceID, "DTC_EXP", orgID,siteID));
        }
 
        //------------------------------
        //Program Control Item 
        //------------------------------
        String internalLineType = translator.toInternalString("LINETYPE", 
            odData.getCurrentData("LINETYPE"), siteID, orgID);
        // Non-ITEM lines lose ITEMNUM; ITEM lines take GENITEM only when it is configured and the
        // item's owner system is not OA.
        if (!internalLineType.equals("ITEM"))
            odData.setCurrentDataNull("ITEMNUM");
        else if (!isValueControlNull("GENITEM", orgID, siteID) &&
            !getOwnersysid(poLineMbo).equals("OA"))
        odData.setCurrentData("ITEMNUM",
            controls.getValueControl(intfaceID, 
               "GENITEM", orgID,siteID));

        //------------------------------
        //Program Control Storeloc
        //------------------------------
        if (!odData.isCurrentDataNull("STORELOC") && !isValueControlNull("GENSTORE", 
            orgID, siteID)) {
        // STORELOC is replaced by GENSTORE only when the line already has a store location.
        odData.setCurrentData("STORELOC",
            controls.getValueControl(intfaceID, 
               "GENSTORE", orgID,siteID));
        }

        //------------------------------
        //Program Control User
        //------------------------------
        if (!isValueControlNull("GENUSR", 
            orgID, siteID))
            odData.setCurrentData("ENTERBY",
                controls.getValueControl(intfaceID,
                "GENUSR", orgID, siteID));

        //------------------------------
        //OACATXREF
        //------------------------------
        odData.setCurrentData("OA_CATEGORYID",
            getXREFValue("OACATXREF",
                         orgID,siteID,
                         odData.getCurrentData("LINETYPE")));

        //------------------------------
        //LINETYPEXREF
        //------------------------------
        odData.setCurrentData("LINETYPE",
            getXREFValue("LINETYPEXREF",
                         orgID,siteID,
                         odData.getCurrentData("LINETYPE")));

        //------------------------------
        //Set TO site to 
        //parent SITEID
        //------------------------------
        odData.setCurrentData("TOSITEID",
            odData.getParentData("SITEID"));

        //------------------------------
        //Set OA_EXPENDTYPE
        //If projects are installed, PROJPO
        //is true and the line has a
        //finance control id
        //------------------------------
        if (isProjectInstalled()) {
            // Project fields are set only when projects are installed, PROJPO is true for the org
            // and site, and the line has a FINCNTRLID.
            if (controls.isControlTrue(intfaceID, "PROJPO", orgID, siteID) &&
                !odData.isCurrentDataNull("FINCNTRLID")) {
                if (odData.isCurrentDataNull("OA_CHARGE_ORG")) {
                    // An existing OA_CHARGE_ORG is kept; CHARGEORG fills it only when empty.
                    odData.setCurrentData("OA_CHARGE_ORG",
                        controls.getValueControl(intfaceID,"CHARGEORG",orgID,siteID));
                }
                setProjTask(odData, poLineMbo);
                if (odData.isCurrentDataNull("OA_EXPENDTYPE")) {
                    // Uses ITEMNUM as it stands now, which may already be null or replaced by
                    // GENITEM.
                    odData.setCurrentData("OA_EXPENDTYPE",
                        getExpendType(odData.getCurrentData("ITEMNUM")));
                }
            }
        }

        integrationLogger.debug("Leaving POOutExt.setLineDataOut");
    }

    /*--------------------------------------------------------
    addCloseLine
    ----------------------------------------------------------
    Inserts a close line at the top of the PO lines.
    ---------------------------------------------------------*/
    public void addCloseLine(StructureData odData, List allLines) 
    throws MXException, RemoteException {
        integrationLogger.debug("Entering POOutExt.addCloseLine");
        // The new POLINE element goes to index 0 of the passed list, shifting the existing lines;
        // it holds only POLINENUM 0 and OA_CLOSELINES 1, and the header is made current again
        // before returning.
        Element thisChild = new Element("POLINE","http://www.mro.com/mx/integration");
        allLines.add(0,thisChild);
        odData.setAsCurrent(allLines,0);
        odData.setCurrentData("POLINENUM",0);
        odData.setCurrentData("OA_CLOSELINES",1);
        odData.setParentAsCurrent();
        integrationLogger.debug("Leaving POOutExt.addCloseLine");
    }
}

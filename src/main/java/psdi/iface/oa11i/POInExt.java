/*
 * Prepares an inbound purchase order structure before it is applied: header values are mapped
 * through cross-reference lookups, missing values are defaulted and some fields are removed, then
 * each POLINE child is adjusted in turn. setDataIn works on the structure's current node, moving
 * it to each line with setAsCurrent and back with setParentAsCurrent, so line code reads header
 * values through getParentData. The header ORGID and SITEID are translated first, and the status,
 * PO type and line steps all look up or compare against those translated values.
 */
package psdi.iface.oa11i;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import psdi.iface.mic.StructureData;
import psdi.mbo.Translate;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Oracle Applications PO inbound extension
 */
public class POInExt extends ERPInExt
{    
    public StructureData setDataIn(StructureData irData) 
    throws MXException, RemoteException
    {
        integrationLogger.debug("Entering POInExt.setDataIn");

        // The translator is fetched once here but is only used inside the line loop, to map line
        // types.
        Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();

        if (debug)
            integrationLogger.debug("PONUM: " +
                    irData.getCurrentData("PONUM"));
        if (debug)
            integrationLogger.debug("STATUSIFACE: " +
                    irData.getCurrentData("STATUSIFACE"));
        if (debug)
            integrationLogger.debug("STATUS: " +
                    irData.getCurrentData("STATUS"));
        if (debug)
            integrationLogger.debug("POTYPE: " +
                    irData.getCurrentData("POTYPE"));
    
        //------------------------------
        //PO domain attribute
       //------------------------------
        String domainAttribute = getOPUnitCol("PO","OFOPUNIT");
        // When an operating-unit column is configured, it receives SITEID before SITEXREF replaces
        // that field below, so it keeps the site value as it arrived.
        if (domainAttribute != null && !domainAttribute.equals("")) {
        irData.setCurrentData(domainAttribute,irData.getCurrentData("SITEID"));
        }
        // After this, ORGID and SITEID are replaced by their ORGXREF and SITEXREF values, ORGID
        // first.
        if (debug)
            integrationLogger.debug("domainAttribute: " +
                domainAttribute + " SITEID: " +
                irData.getCurrentData("SITEID"));

        //------------------------------
        //Organization to Receiver org
        //------------------------------
        irData.setCurrentData("ORGID",
            getXREFValue("ORGXREF",irData.getCurrentData("ORGID")));
        if (debug)
            integrationLogger.debug("ORGID: " +
                    irData.getCurrentData("ORGID"));
        
        //------------------------------
        //Site to configured Site
        //------------------------------
        irData.setCurrentData("SITEID",
            getXREFValue("SITEXREF",irData.getCurrentData("SITEID")));
        if (debug)
            integrationLogger.debug("SITEID: " +
                    irData.getCurrentData("SITEID"));

        //-----------------------------
        //Status XREF
        //-----------------------------
        if (debug)
            integrationLogger.debug("STATUS before Setting: " +
                irData.getCurrentData("STATUS"));

        // The status lookup is keyed by the already translated ORGID and SITEID plus the incoming
        // STATUS, so it must stay after both translations above.
        irData.setCurrentData("STATUS",
            getXREFValue("POSTATUSXREF",irData.getCurrentData("ORGID"),
                        irData.getCurrentData("SITEID"),
                        irData.getCurrentData("STATUS")));

        if (debug)
            integrationLogger.debug("STATUS after setting: " +
            irData.getCurrentData("STATUS"));

        //-----------------------------
        //POTYPE XREF
        //-----------------------------
        if (!irData.isCurrentDataNull("POTYPE")) {
        // PO type is translated only when present, so a null POTYPE stays null instead of being
        // looked up.
        irData.setCurrentData("POTYPE",
            getXREFValue("POTYPEXREF",irData.getCurrentData("ORGID"),
                        irData.getCurrentData("SITEID"),
                        irData.getCurrentData("POTYPE")));
        }

        //-----------------------------
        //EXCHANGEDATE
        //-----------------------------
        if (irData.isCurrentDataNull("EXCHANGEDATE")) {
        // A missing exchange date defaults to the server's current date, copied into a new Date.
        irData.setCurrentData("EXCHANGEDATE",
                new Date(((AppService) getMboServer()).getMXServer().getDate().getTime()));
        }
        // Next, when GENUSR has a value for the translated ORGID (checked without a site),
        // CHANGEBY is removed from the header data.
        if (debug)
            integrationLogger.debug("EXCHANGEDATE after setting: " +
            irData.getCurrentData("EXCHANGEDATE"));

        //-----------------------------
        //Control User
        //-----------------------------
        if (!isValueControlNull("GENUSR", 
            irData.getCurrentData("ORGID"), null))
            irData.removeFromCurrentData("CHANGEBY");

        //-----------------------------
        //POLINE
        //-----------------------------
        List allLines = irData.getChildrenData("POLINE");
        // Lines are visited by index; the loop body works on the line, and the header becomes
        // current again only once, after the loop.
        if (allLines != null && allLines.size() > 0) {
            for (int i=0;i < allLines.size();i++) { 
            irData.setAsCurrent(allLines,i);
            if (debug)
                integrationLogger.debug("POLINENUM: " +
                    irData.getCurrentData("POLINENUM"));
            if (debug)
                integrationLogger.debug("ITEMNUM: " +
                    irData.getCurrentData("ITEMNUM"));
            if (debug)
                integrationLogger.debug("STORELOC: " +
                    irData.getCurrentData("STORELOC"));
            // For a SERVICE line that carries both ORDERQTY and UNITCOST, both are set to null; if
            // only one of them is present, neither is touched.
            if (!irData.isCurrentDataNull("LINETYPE") && 
                irData.getCurrentData("LINETYPE").equals("SERVICE")) {
                if (irData.isInCurrentData("ORDERQTY") &&
                    irData.isInCurrentData("UNITCOST")) {
                irData.setCurrentDataNull("ORDERQTY");
                irData.setCurrentDataNull("UNITCOST");
                }
            }
            // linetype only receives a value in the translate branch below.
            String linetype = "";
            //-----------------------------
            //Lines from a PR or already
            //existing PO lines drop line
            //type, issue, item and store;
            //otherwise translate the line
            //type to its external default
            //-----------------------------
            if ((!irData.isCurrentDataNull("PRNUM") &&
                !irData.isCurrentDataNull("PRLINENUM")) ||
                isPOExist(irData.getParentData("PONUM"),
                          irData.getCurrentData("POLINENUM"),
                          irData.getParentData("SITEID"))) {
                // Taken when the line names both PRNUM and PRLINENUM, or when isPOExist finds this
                // PONUM and POLINENUM at the translated header site; e.g. a line with PRNUM set
                // but PRLINENUM null still reaches the existence check.
                irData.removeFromCurrentData("LINETYPE");
                irData.removeFromCurrentData("ISSUE");
                irData.removeFromCurrentData("ITEMNUM");
                irData.removeFromCurrentData("STORELOC");
            }
            else if (!irData.isCurrentDataNull("LINETYPE")) {
                // Otherwise a non-null LINETYPE becomes the translator's external default for it,
                // using the header's translated SITEID and ORGID; a null LINETYPE is left as is.
                linetype = translator.toExternalDefaultValue("LINETYPE", 
                    irData.getCurrentData("LINETYPE"), 
                    irData.getParentData("SITEID"), 
                    irData.getParentData("ORGID"));
                irData.setCurrentData("LINETYPE",linetype);
            }

            //-----------------------------
            //Set TO site to configured 
            //site for this PO
            //-----------------------------
            irData.setCurrentData("TOSITEID",
                    irData.getParentData("SITEID"));
            // TOSITEID above receives the translated header site on every line, whichever branch
            // was taken.
            if (debug)
                integrationLogger.debug("LINETYPE: " +
                    irData.getCurrentData("LINETYPE"));
            if (debug)
                integrationLogger.debug("ISSUE: " +
                    irData.getCurrentData("ISSUE"));
            if (debug)
                integrationLogger.debug("ITEMNUM: " +
                    irData.getCurrentData("ITEMNUM"));
            if (debug)
                integrationLogger.debug("STORELOC: " +
                    irData.getCurrentData("STORELOC"));
        
            //-----------------------------
            //Control User
            //-----------------------------
            if (!isValueControlNull("GENUSR", 
                irData.getParentData("ORGID"), null))
                irData.removeFromCurrentData("ENTERBY");
            }
            // Runs after the loop so the returned structure points at the header again; inside the
            // loop each line's ENTERBY was removed when GENUSR has a value for the header ORGID.
            irData.setParentAsCurrent();
        }
        integrationLogger.debug("Leaving POInExt.setDataIn");
        return irData;
    }
}

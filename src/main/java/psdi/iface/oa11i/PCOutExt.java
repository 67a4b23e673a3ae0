/*
 * Validates and reshapes an outbound purchase-contract message before it is sent to an external
 * system, cancelling unwanted ones by throwing a SKIP_TRANSACTION exception. setDataOut checks the
 * header's status, type and single authorized site, rewrites header fields from cross-references
 * and interface controls, and then calls setLineDataOut once for each CONTRACTLINE child. Both
 * methods read and write whichever record the StructureData currently points at. Every
 * setAsCurrent must therefore be followed by setParentAsCurrent before header fields are touched
 * again.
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

public class PCOutExt extends ERPOutExt
{

    public PCOutExt()
    {
    }

    public StructureData setDataOut(StructureData data)
        throws MXException, RemoteException
    {
        integrationLogger.debug("Entering PCOutExt.setDataOut");
        MaxIfaceControl controls = getMaxIfaceControl();
        Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
        String orgId = data.getCurrentData("ORGID");
        String contractNum = data.getCurrentData("CONTRACTNUM");
        if(debug)
            integrationLogger.debug("CONTRACTNUM: " + contractNum);
        checkStatus(data, "PCSEND", orgId, null);
        // Translated to internal values so the checks below work whatever external synonym the
        // message carries; the raw STATUS stays in the message until it is overwritten further
        // down.
        String status = translator.toInternalString("CONTRACTSTATUS", data.getCurrentData("STATUS"), null, orgId);
        String pcType = translator.toInternalString("CONTRACTTYPE", data.getCurrentData("CONTRACTTYPE"), null, orgId);
        // When STATUSIFACE is "1", a status change to REVISD, CLOSE or SUSPEND is not sent at all.
        if(data.getCurrentData("STATUSIFACE").equals("1") && status != null && (status.equals("REVISD") || status.equals("CLOSE") || status.equals("SUSPEND")))
        {
            if(debug)
                integrationLogger.debug("Skipping transaction status " + status);
            throw new MXApplicationException("iface", "SKIP_TRANSACTION");
        }
        // Only BLANKET contracts pass; a type with no internal translation (null) is not skipped
        // here.
        if(pcType != null && !pcType.equals("BLANKET"))
        {
            if(debug)
                integrationLogger.debug("Skipping transaction Type " + pcType);
            throw new MXApplicationException("iface", "SKIP_TRANSACTION");
        }
        // Exactly one authorized site is required: none skips the message quietly, while two or
        // more raise oa-multisitepc.
        List authLines = data.getChildrenData("CONTRACTAUTH");
        if(authLines == null || authLines.size() == 0)
        {
            integrationLogger.debug("Skipping transaction - no authorized sites");
            throw new MXApplicationException("iface", "SKIP_TRANSACTION");
        }
        if(authLines.size() > 1)
            throw new MXApplicationException("iface", "oa-multisitepc");
        // From here until setParentAsCurrent, getCurrentData reads the authorization row, not the
        // contract header.
        data.setAsCurrent(authLines, 0);
        if(data.isCurrentDataNull("BILLTO"))
            throw new MXApplicationException("iface", "oa-nobillto");
        // siteId keeps the untranslated site for the control lookups below and for every line,
        // while AUTHSITEID in the message gets the external value.
        String siteId = data.getCurrentData("AUTHSITEID");
        String operUnit = getXREFValue("SITEXREF", siteId);
        // Prefer the operating unit column when configured and populated, otherwise the cross-referenced site
        String domainAttribute = getOPUnitCol("PURCHVIEW", "OFOPUNIT");
        if(domainAttribute == null || domainAttribute.equals("") || data.isCurrentDataNull(domainAttribute))
            data.setCurrentData("AUTHSITEID", operUnit);
        else
            data.setCurrentData("AUTHSITEID", data.getCurrentData(domainAttribute));
        if(debug)
            integrationLogger.debug("AUTHSITEID: " + data.getCurrentData("AUTHSITEID"));
        // Returns to the header so the ORGID, VENDOR and STATUS reads and writes that follow hit
        // the contract itself.
        data.setParentAsCurrent();
        // Read with the internal orgId before the next line replaces ORGID with its
        // cross-referenced value.
        String poApi = controls.getValueControl(getExtSystem(), "POAPI", orgId, siteId);
        data.setCurrentData("ORGID", getXREFValue("ORGXREF", orgId));
        if(!data.isCurrentDataNull("VENDOR"))
            checkVendor(data.getCurrentMbo(), operUnit, true, false, "VENDOR");
        if(data.isCurrentDataNull("PAYMENTTERMS"))
            throw new MXApplicationException("iface", "oa-nopaymentterms");
        // A purchasing agent is mandatory only when the POAPI control is "CAI".
        if(data.isCurrentDataNull("PURCHASEAGENT") && poApi != null && poApi.equals("CAI"))
            throw new MXApplicationException("iface", "oa-nopurchaseagent");
        if(!isValueControlNull("GENUSR", orgId, siteId))
            data.setCurrentData("CHANGEBY", controls.getValueControl(getExtSystem(), "GENUSR", orgId, siteId));
        if(!data.isCurrentDataNull("STATUS"))
        {
            if(debug)
                integrationLogger.debug("Before STATUS: " + data.getCurrentData("STATUS"));
            // Replaces the external status with the internal value translated earlier, and only
            // when a status was sent.
            data.setCurrentData("STATUS", status);
            if(debug)
                integrationLogger.debug("After STATUS: " + data.getCurrentData("STATUS"));
        }
        data.setCurrentData("OA_POAPI", poApi);
        if(debug)
            integrationLogger.debug("OA_POAPI: " + data.getCurrentData("OA_POAPI"));
        data.setCurrentData("OA_GLCURNCYTYPE", controls.getValueControl(getExtSystem(), "GLCURNCYTYPE", orgId, siteId));
        if(debug)
            integrationLogger.debug("OA_GLCURNCYTYPE: " + data.getCurrentData("OA_GLCURNCYTYPE"));
        // The authorized site from the header is passed on, so line-level lookups use the same
        // site as the header.
        List lines = data.getChildrenData("CONTRACTLINE");
        if(lines != null && lines.size() > 0)
        {
            for(int i = 0; i < lines.size(); i++)
            {
                data.setAsCurrent(lines, i);
                setLineDataOut(data, siteId);
            }

            // Restores the header as current so the returned structure is positioned where it was
            // on entry.
            data.setParentAsCurrent();
        }

        integrationLogger.debug("Leaving PCOutExt.setDataOut");
        return data;
    }

    public void setLineDataOut(StructureData data, String siteId)
        throws MXException, RemoteException
    {
        integrationLogger.debug("Entering PCOutExt.setLineDataOut");
        MaxIfaceControl controls = getMaxIfaceControl();
        Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();
        // Read before the line's ORGID is overwritten with the header's cross-referenced value, so
        // translations and control lookups here use the line's own value.
        String orgId = data.getCurrentData("ORGID");
        String pcLineNum = data.getCurrentData("CONTRACTLINENUM");
        // Inserted into the error messages so the failing line can be identified.
        String params[] = { pcLineNum
        };
        if(debug)
            integrationLogger.debug("PC Line Number is " + pcLineNum);
        data.setCurrentData("ORGID", data.getParentData("ORGID"));
        if(data.isCurrentDataNull("ORDERUNIT"))
            throw new MXApplicationException("iface", "oa-noorderunit", params);
        // A unit cost of zero or less is rejected unless the price is set on use; e.g. UNITCOST 0
        // with CHGPRICEONUSE false raises oa-zerounitcost.
        if(!data.getCurrentDataAsBoolean("CHGPRICEONUSE") && data.getCurrentDataAsDouble("UNITCOST") <= 0.0D)
            throw new MXApplicationException("iface", "oa-zerounitcost", params);
        MboSetRemote contractLineSet = data.getCurrentMbo().getMboSet("CONTRACTLINE");
        // The persistent contract line is fetched by its unique id to supply the item reference
        // and owner system used below.
        MboRemote contractLineMbo = contractLineSet.getMboForUniqueId(data.getCurrentDataAsLong("CONTRACTLINEID"));
        if(!data.isCurrentDataNull("ITEMNUM"))
            data.setCurrentData("OA_ITEM_ID", getItemExtRefID(contractLineMbo));
        String internalLineType = translator.toInternalString("LINETYPE", data.getCurrentData("LINETYPE"), siteId, orgId);
        // For ITEM and SPORDER lines, the item number is replaced by the GENITEM control value
        // when that is set and the line is not owned by "OA"; all other line types are sent with
        // no item number.
        if(internalLineType.equals("ITEM") || internalLineType.equals("SPORDER"))
        {
            if(!isValueControlNull("GENITEM", orgId, siteId) && !getOwnersysid(contractLineMbo).equals("OA"))
                data.setCurrentData("ITEMNUM", controls.getValueControl(getExtSystem(), "GENITEM", orgId, siteId));
        } else
        {
            data.setCurrentDataNull("ITEMNUM");
        }
        if(!isValueControlNull("GENUSR", orgId, siteId))
            data.setCurrentData("ENTERBY", controls.getValueControl(getExtSystem(), "GENUSR", orgId, siteId));
        // The category lookup uses the original line type, so it must run before the next line
        // overwrites LINETYPE with its external value.
        data.setCurrentData("OA_CATEGORYID", getXREFValue("OACATXREF", orgId, siteId, data.getCurrentData("LINETYPE")));
        data.setCurrentData("LINETYPE", getXREFValue("LINETYPEXREF", orgId, siteId, data.getCurrentData("LINETYPE")));
        integrationLogger.debug("Leaving PCOutExt.setLineDataOut");
    }
}

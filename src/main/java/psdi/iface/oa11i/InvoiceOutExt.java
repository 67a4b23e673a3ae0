package psdi.iface.oa11i;

import java.rmi.RemoteException;
import java.util.List;

import psdi.iface.mic.StructureData;
import psdi.iface.proc.MaxIfaceControl;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * This class is used to send the Invoice from MAXIMO to ORACLE APPLICATIONS
 * The APSEND MIC code is extended to construct the outgoing data for specific
 * issues in Invoice.
 */

public class InvoiceOutExt extends ERPOutExt
{
	/**
	* Constructor
	*/
	public InvoiceOutExt( )
	{
		super( );
	}

	/**
	* InvoiceOut EJB logic extension
	*
	* @throws MXException
	* @throws RemoteException
	*/
	public StructureData setDataOut( StructureData irData ) throws MXException, RemoteException
	{
		// Only invoices whose STATUS matches the APSEND control and whose SENDERSYSID is null are
		// processed; any other invoice throws skip_transaction. The orgId and siteId locals keep
		// the internal values, so every control lookup below still uses them after ORGID and
		// SITEID in the data are replaced with external values.
		integrationLogger.debug("Entering InvoiceOutExt.setDataOut");
		
		MaxIfaceControl controls = getMaxIfaceControl();
		Translate translator = MXServer.getMXServer().getMaximoDD().getTranslator();

		//get values for controls
		String orgId = irData.getCurrentData("ORGID");
		String siteId = irData.getCurrentData("SITEID");
		String genusr = controls.getValueControl( getExtSystem(),"GENUSR", orgId,siteId);

		if ( debug )
		{
			integrationLogger.debug("INVOICENUM: " + irData.getCurrentData("INVOICENUM"));
			integrationLogger.debug("STATUS: " + irData.getCurrentData("STATUS"));
		}

		MboRemote mbo = irData.getCurrentMbo();

		//transaction processing based on APSEND control
		if ( controls.isControlEqual( getExtSystem(),"APSEND", orgId, siteId, irData.getCurrentData("STATUS")) && mbo.isNull( "SENDERSYSID" ))
		{
			//translate org to external value
			irData.setCurrentData("ORGID",	getXREFValue("ORGXREF",	orgId));

			//translate GL accounts to Oracle format for the organization
			if (!irData.isGLDataNull("APSUSPENSEACCT")) 
				irData.setGL("APSUSPENSEACCT",getORAGLAccount(irData.getGL("APSUSPENSEACCT"),orgId));
			if (!irData.isGLDataNull("APCONTROLACCT")) 
				irData.setGL("APCONTROLACCT",getORAGLAccount(irData.getGL("APCONTROLACCT"),orgId));
			if (!irData.isGLDataNull("TAX1GL")) 
				irData.setGL("TAX1GL",getORAGLAccount(irData.getGL("TAX1GL"),orgId));
			if (!irData.isGLDataNull("TAX2GL")) 
				irData.setGL("TAX2GL",getORAGLAccount(irData.getGL("TAX2GL"),orgId));
			if (!irData.isGLDataNull("TAX3GL")) 
				irData.setGL("TAX3GL",getORAGLAccount(irData.getGL("TAX3GL"),orgId));
			if (!irData.isGLDataNull("TAX4GL")) 
				irData.setGL("TAX4GL",getORAGLAccount(irData.getGL("TAX4GL"),orgId));
			if (!irData.isGLDataNull("TAX5GL")) 
				irData.setGL("TAX5GL",getORAGLAccount(irData.getGL("TAX5GL"),orgId));

			//Can set site to the actual site of the transaction or a user defined site.
			String domainAttribute = getOPUnitCol("INVOICE", "OFOPUNIT");
			// With no operating-unit column configured, or with that column empty on the invoice,
			// the site comes from SITEXREF instead.
			if ( domainAttribute == null || domainAttribute.equals("") || irData.isCurrentDataNull( domainAttribute ) )
				//use user configured site value
				irData.setCurrentData("SITEID", getXREFValue("SITEXREF", siteId));
			else
				//use site value from Invoice
				irData.setCurrentData("SITEID", irData.getCurrentData(domainAttribute));

			// SITEID now holds the external value, and checkVendor receives that value.
			if ( debug ) integrationLogger.debug("SITEID: " + irData.getCurrentData("SITEID"));

			//check to make sure that the vendor value can be sent correctly
			if ( !irData.isCurrentDataNull("VENDOR"))
				checkVendor( irData.getCurrentMbo(),irData.getCurrentData("SITEID"),false,true );

			//get value control for ORACLE APPS USER ID who is creating the Invoice
			if ( genusr != null && !genusr.equals("")) irData.setCurrentData("ENTERBY", genusr);

			irData.setCurrentData("OA_GLCURNCY", controls.getValueControl(getExtSystem(),"GLCURNCY", orgId, siteId));
			if ( debug ) integrationLogger.debug("OA_GLCURNCY: " + irData.getCurrentData("OA_GLCURNCY"));
			
			irData.setCurrentData("OA_GLCURNCYTYPE",controls.getValueControl(getExtSystem(),"GLCURNCYTYPE", orgId, siteId));
			if ( debug ) integrationLogger.debug("OA_GLCURNCYTYPE: " + irData.getCurrentData("OA_GLCURNCYTYPE"));

			List allLines = irData.getChildrenData("INVOICELINE");

			String ponum = null;
			String polinenum = null;

			//loop through each Invoice Line 
			if ( allLines != null && allLines.size() > 0 )
			{
				// The count is fixed before the loop, so miscellaneous lines appended below are
				// not visited again by this loop.
				for ( int i = 0, count = allLines.size(); i < count; i++ )
				{
					irData.setAsCurrent( allLines, i);
					ponum = irData.getCurrentData("PONUM");
					polinenum = irData.getCurrentData("POLINENUM");
					String invlinenum = irData.getCurrentDataAsString("INVOICELINENUM");

					//format PO information
					String sendersysid = "";
					// sendersysid starts as an empty string, so when the line has no PO the
					// references are kept; only a null from the PO record clears them.
					String potype = "";
					double vLoadedCost = 0.0;
					double vLineCost = 0.0;
					
					vLoadedCost = irData.getCurrentDataAsDouble("LOADEDCOST");
					vLineCost = irData.getCurrentDataAsDouble("LINECOST");

					if ( debug )
					{
						integrationLogger.debug("PONUM: " + ponum);
						integrationLogger.debug("POLINENUM: " + polinenum);
					}

					// Only the first PO related to the current line is read.
					MboSetRemote poSet = irData.getCurrentMbo().getMboSet("PO");
					MboRemote poMbo = poSet.moveFirst();

					if ( poMbo != null )
					{
						potype = translator.toInternalString("POTYPE", poMbo.getString( "POTYPE" ), siteId, orgId);
						irData.setCurrentData("OA_POTYPE", potype);
						irData.setCurrentData("OA_OWNERSYSID", poMbo.getString( "OWNERSYSID" ));
						sendersysid = poMbo.getString( "SENDERSYSID");
					}

					// Every line gets the APLINETYPE control value; miscellaneous lines override
					// it with their own type.
					irData.setCurrentData("OA_APLINETYPE", controls.getValueControl(getExtSystem(),"APLINETYPE", orgId, siteId));
					if ( debug ) integrationLogger.debug("OA_APLINETYPE: " + irData.getCurrentData("OA_APLINETYPE"));

					//=========================================================================================
					//set project and task information
					//=========================================================================================
					if ( isProjectInstalled() && controls.isControlTrue( getExtSystem(),"PROJAP", orgId, siteId ))
					{
						if ( !irData.isCurrentDataNull("FINCNTRLID") )
						{
							// CHARGEORG is only a default and never replaces a charge organization
							// already on the line.
							if ( irData.isCurrentDataNull("OA_CHARGE_ORG")) irData.setCurrentData("OA_CHARGE_ORG", controls.getValueControl(getExtSystem(),"CHARGEORG", orgId, siteId) );

							MboSetRemote apLineSet = irData.getCurrentMbo().getMboSet("INVOICELINE");
							MboRemote apLineMbo = apLineSet.getMboForUniqueId(irData.getCurrentDataAsLong("INVOICELINEID"));

							setProjTask(irData,apLineMbo);

							//==============================================================================================
							//use the generic item from the GENITEM control for the expenditure type,
							//unless the line is owned by OA
							//==============================================================================================
							if (irData.isCurrentDataNull("OA_EXPENDTYPE"))
							{
								String itemNumber = irData.getCurrentData("ITEMNUM");

								if (!isValueControlNull("GENITEM",orgId, siteId))
								{
									// If GENITEM is null, the line's own ITEMNUM decides the
									// expenditure type even for lines not owned by OA.
									if (!getOwnersysid(apLineMbo).equals("OA")) itemNumber =controls.getValueControl(getExtSystem(),"GENITEM",orgId,siteId);
								}
								irData.setCurrentData("OA_EXPENDTYPE",getExpendType(itemNumber));
							}
						}
					}

					//==========================================================================================
					//MAXIMO MISCELLANEOUS
					//Clears the PO references when there is no sender system for the PO.
					//
					//This code will also create a miscellaneous line for the invoice line when it is
					//linked to a PO and its loaded cost differs from its line cost.
					//==========================================================================================
					if (sendersysid == null) 
					{
						//clear PO and POLINE references
						irData.setCurrentDataNull("PONUM");
						irData.setCurrentDataNull("POLINENUM");
						// Resetting ponum also stops the miscellaneous-line check below from
						// adding a line for this PO.
						ponum = null;
						polinenum = null;
					}

					//calls code to set GL accounts for costs (CR/DR)
					setCostDetails(irData);

					//MISC., FREIGHT, TAX, DISCOUNT
					if ( ponum != null && !ponum.equals("") && (vLoadedCost != vLineCost) )
					{						
						int cnt;
						
						integrationLogger.debug("Adding new line");
						//Here we add new line
						
						cnt = allLines.size();
						// The new line starts as a clone of the current line, so it carries every
						// value set above; only DESCRIPTION and OA_APLINETYPE are then replaced.
						allLines.add(cnt, irData.getCurrentData().clone());
						irData.setAsCurrent(allLines, cnt);
						// For example, with invoice line number 3 the description is the
						// oa-misccosts message followed by "3".
						String vMessage = MXServer.getMXServer().getMaxMessageCache().getMessage("iface","oa-misccosts").getMessage();
						irData.setCurrentData("DESCRIPTION",vMessage + invlinenum);
						irData.setCurrentData ("OA_APLINETYPE", "MAXIMO MISCELLANEOUS");
												
						if ( debug ) integrationLogger.debug("Adding new line for Invoice Line: " + invlinenum);
						if ( debug ) integrationLogger.debug("LoadedCost: " + vLoadedCost);
						if ( debug ) integrationLogger.debug("InvoiceLineCost: " + vLineCost);
						
						integrationLogger.debug("Finish adding new line");
					}
				}
				// The invoice header is made current again so the data is returned at header
				// level.
				irData.setParentAsCurrent();
			}
		}
		else //status does not match APSEND or the invoice has a sender system
		
			throw new MXSystemException( "iface", "skip_transaction" );

		integrationLogger.debug("Leaving InvoiceOutExt.setDataOut");
		return irData;
	}
	
	//=================================
	//Assign GL Accounts for Cost
	//=================================
	private void setCostDetails(StructureData irData) throws MXException, RemoteException
	{
		// Called once per invoice line, while that line is current, so ORGID and the costs are
		// read from that line.
		integrationLogger.debug("Entering InvoiceOutExt.setCostDetails");

		//get  needed values
		String orgId = irData.getCurrentData("ORGID");

		//get the invoice cost set
		List allCosts = irData.getChildrenData("INVOICECOST");

		//loop through invoice costs
		if ( allCosts != null && allCosts.size() > 0)
		{
			for (int j=0; j < allCosts.size(); j++)
			{
				irData.setAsCurrent( allCosts, j );

				integrationLogger.debug("Inside INVOICECOST Loop");
				
				if (!irData.isGLDataNull("GLCREDITACCT")) 
					irData.setGL("GLCREDITACCT",getORAGLAccount(irData.getGL("GLCREDITACCT"), orgId)); 

				if (!irData.isGLDataNull("GLDEBITACCT")) 
					irData.setGL("GLDEBITACCT",getORAGLAccount(irData.getGL("GLDEBITACCT"), orgId)); 
			}
			// Returns to the level the costs were read from, so the caller keeps working on the
			// same invoice line.
			irData.setParentAsCurrent();
		}

		integrationLogger.debug("Leaving InvoiceOutExt.setCostDetails");
	}

}

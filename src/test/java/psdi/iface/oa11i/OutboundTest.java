/*
 * Runs each outbound sample message through its exit and checks the converted record, the lines it
 * carries, or the outcome: "sent", "skip" for a skipped transaction, or the error key. Each case
 * edits a fresh copy of the sample, and a null value given to set removes the field. Tests that
 * change the shared sample database (GL configuration, interface controls, PO statuses and
 * synonyms) put each change back in a finally block.
 */
package psdi.iface.oa11i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

import psdi.util.MXException;

public class OutboundTest extends MessageTest
{
	/** The outcome of the GL sample with the fields set. */
	private static String glOutcome(String... fields) throws Exception
	{
		// Loads the sample anew on each call, so edits made for one case never reach the next.
		Document gl = message("gltxn-out");
		set(gl.getRootElement(), fields);
		return outcome("out", "GLTxnOutExt", gl);
	}

	@Test
	public void glTxnOut() throws Exception
	{
		Element gl = run("out", "GLTxnOutExt", message("gltxn-out")).getCurrentData();
		// Debit 6000.200.300 shows the MAXIMO account split at the configured delimiters and
		// rejoined with dots, as getORAGLAccount does.
		assertEquals("6000.200.300", field(gl, "GLDEBITACCT"));
		assertEquals("1300.200.300", field(gl, "GLCREDITACCT"));
		assertEquals("MRO Issue", field(gl, "OA_JE_CATEGORY"));
		assertEquals("V1", field(gl, "ORGID"));
		assertEquals("204", field(gl, "SITEID"));
		assertEquals("USD", field(gl, "OA_GLCURNCY"));
	}

	@Test
	public void glTxnOutSkipsAndMissingAccounts() throws Exception
	{
		// Each line changes one or two fields of a clean sample; these combinations are expected
		// to be skipped rather than sent.
		assertEquals("skip", glOutcome("SOURCEMBO", "INVOICE"));
		assertEquals("skip", glOutcome("ISSUETYPE", "KITBREAK"));
		assertEquals("skip", glOutcome("SOURCEMBO", "INVTRANS", "TRANSTYPE", "KITCOSTVAR"));
		// A zero line cost with no loaded cost at all is also skipped.
		assertEquals("skip", glOutcome("LINECOST", "0", "LOADEDCOST", null));
		assertEquals("skip", glOutcome("GLCREDITACCT", "6000-200-300"));
		assertEquals("skip", glOutcome("FINCNTRLID", "FC1"));
		// FC1 alone is skipped, but with LABTRANS as source the same financial control is sent.
		assertEquals("sent", glOutcome("FINCNTRLID", "FC1", "SOURCEMBO", "LABTRANS"));
		// A missing account is an error, not a skip, and each side has its own key.
		assertEquals("oa-noglcreditacct", glOutcome("GLCREDITACCT", null));
		assertEquals("oa-nogldebitacct", glOutcome("GLDEBITACCT", null));
	}

	@Test
	public void glAccountsFollowTheOrganizationsConfiguration() throws Exception
	{
		Document gl = message("gltxn-out");
		set(gl.getRootElement(), "GLDEBITACCT", "6000-20", "ORGID", "NOGLORG");
		Element sent = run("out", "GLTxnOutExt", gl).getCurrentData();
		assertEquals("6000-20", field(sent, "GLDEBITACCT"));
		gl = message("gltxn-out");
		set(gl.getRootElement(), "GLDEBITACCT", "6000-20");
		// With the sample organization the first delimiter splits off 6000, no further delimiter
		// is found, the loop stops and the rest is appended: 6000.20.
		assertEquals("6000.20", field(run("out", "GLTxnOutExt", gl).getCurrentData(), "GLDEBITACCT"));

		// An empty delimiter on component 2 must act like the null it is restored to, since
		// getORAGLAccount treats both as the end of the split, so the full account still converts
		// to 6000.200.300.
		sql("update GLCONFIGURE set DELIMITER = '' where GLORDER = 2");
		try
		{
			assertEquals("6000.200.300", field(run("out", "GLTxnOutExt", message("gltxn-out")).getCurrentData(), "GLDEBITACCT"));
		}
		finally
		{
			sql("update GLCONFIGURE set DELIMITER = null where GLORDER = 2");
		}
	}

	@Test
	public void invoiceOut() throws Exception
	{
		Element invoice = run("out", "InvoiceOutExt", message("invoice-out")).getCurrentData();
		assertEquals("V1", field(invoice, "ORGID"));
		assertEquals("204", field(invoice, "SITEID"));
		assertEquals("2100.200.300", field(invoice, "APCONTROLACCT"));
		assertEquals("OAINTERFACE", field(invoice, "ENTERBY"));
		assertEquals("USD", field(invoice, "OA_GLCURNCY"));
		assertEquals("Corporate", field(invoice, "OA_GLCURNCYTYPE"));
		Element line = child(invoice, "INVOICELINE", 0);
		assertEquals("STD", field(line, "OA_POTYPE"));
		assertEquals("OA", field(line, "OA_OWNERSYSID"));
		assertEquals("ITEM", field(line, "OA_APLINETYPE"));
		assertEquals("V1", field(line, "OA_CHARGE_ORG"));
		assertEquals("P100", field(line, "OA_PROJECTID"));
		assertEquals("T1", field(line, "OA_TASKID"));
		assertEquals("General", field(line, "OA_EXPENDTYPE"));
		assertEquals("1002", field(line, "PONUM"));
		assertEquals("6000.200.300", field(child(line, "INVOICECOST", 0), "GLDEBITACCT"));
		Element misc = child(invoice, "INVOICELINE", 1);
		assertEquals("MAXIMO MISCELLANEOUS", field(misc, "OA_APLINETYPE"));
		assertEquals("Miscellaneous costs of invoice line 1", field(misc, "DESCRIPTION"));
	}

	@Test
	public void invoiceOutStatusesAndCosts() throws Exception
	{
		Document waiting = message("invoice-out");
		set(waiting.getRootElement(), "STATUS", "WAPPR");
		assertEquals("skip", outcome("out", "InvoiceOutExt", waiting));

		Document sameCost = message("invoice-out");
		set(child(sameCost.getRootElement(), "INVOICELINE", 0), "LOADEDCOST", "100");
		assertEquals(1, run("out", "InvoiceOutExt", sameCost).getChildrenData("INVOICELINE").size());
	}

	@Test
	public void contractOut() throws Exception
	{
		Element contract = run("out", "PCOutExt", message("contract-out")).getCurrentData();
		assertEquals("V1", field(contract, "ORGID"));
		assertEquals("204", field(child(contract, "CONTRACTAUTH", 0), "AUTHSITEID"));
		assertEquals("OAINTERFACE", field(contract, "CHANGEBY"));
		assertEquals("APPR", field(contract, "STATUS"));
		assertEquals("CAI", field(contract, "OA_POAPI"));
		Element line = child(contract, "CONTRACTLINE", 0);
		assertEquals("V1", field(line, "ORGID"));
		assertEquals("5002", field(line, "OA_ITEM_ID"));
		assertEquals("GENERIC", field(line, "ITEMNUM"));
		assertEquals("OAINTERFACE", field(line, "ENTERBY"));
		assertEquals("11", field(line, "OA_CATEGORYID"));
		assertEquals("Goods", field(line, "LINETYPE"));
	}

	@Test
	public void contractOutSitesAndTypes() throws Exception
	{
		Document twoSites = message("contract-out");
		// Appends a copy of the first CONTRACTAUTH, so the contract carries two authorizations and
		// is expected to fail with oa-multisitepc.
		twoSites.getRootElement().addContent((Element) child(twoSites.getRootElement(), "CONTRACTAUTH", 0).clone());
		assertEquals("oa-multisitepc", outcome("out", "PCOutExt", twoSites));

		Document price = message("contract-out");
		set(price.getRootElement(), "CONTRACTTYPE", "PRICE");
		assertEquals("skip", outcome("out", "PCOutExt", price));
	}

	@Test
	public void poOut() throws Exception
	{
		Element po = run("out", "POOutExt", message("po-out")).getCurrentData();
		assertEquals("V1", field(po, "ORGID"));
		assertEquals("204", field(po, "SITEID"));
		assertEquals("OAINTERFACE", field(po, "CHANGEBY"));
		assertEquals("CAI", field(po, "OA_POAPI"));
		Element close = child(po, "POLINE", 0);
		// The first POLINE is expected to be a close-lines entry numbered 0, with the sample's
		// real line following it.
		assertEquals("0", field(close, "POLINENUM"));
		assertEquals("1", field(close, "OA_CLOSELINES"));
		Element line = child(po, "POLINE", 1);
		assertEquals("1", field(line, "POLINENUM"));
		assertEquals("V1", field(line, "ORGID"));
		assertEquals("1300.200.300", field(line, "GLDEBITACCT"));
		assertEquals("2100.200.300", field(line, "GLCREDITACCT"));
		assertEquals("5002", field(line, "OA_ITEM_ID"));
		assertEquals("EXPENSE", field(line, "OA_DEST_TYPE_CODE"));
		assertEquals("GENERIC", field(line, "ITEMNUM"));
		assertEquals("OAINTERFACE", field(line, "ENTERBY"));
		assertEquals("11", field(line, "OA_CATEGORYID"));
		assertEquals("Goods", field(line, "LINETYPE"));
		assertEquals("204", field(line, "TOSITEID"));
		assertEquals("P100", field(line, "OA_PROJECTID"));
		assertEquals("General", field(line, "OA_EXPENDTYPE"));
	}

	@Test
	public void poOutLinesAndErrors() throws Exception
	{
		Document added = message("po-out");
		// For an Add action only one POLINE is expected, against two for the unchanged sample.
		added.getRootElement().setAttribute("action", "Add");
		List lines = run("out", "POOutExt", added).getChildrenData("POLINE");
		assertEquals(1, lines.size());

		Document release = message("po-out");
		set(release.getRootElement(), "POTYPE", "REL");
		// A release PO is expected to send its second line as number 3, while removing POTYPE
		// keeps it 1.
		assertEquals("3", field(child(run("out", "POOutExt", release).getCurrentData(), "POLINE", 1), "POLINENUM"));

		Document noType = message("po-out");
		set(noType.getRootElement(), "POTYPE", null);
		assertEquals("1", field(child(run("out", "POOutExt", noType).getCurrentData(), "POLINE", 1), "POLINENUM"));

		Document noBillTo = message("po-out");
		set(noBillTo.getRootElement(), "BILLTO", null);
		assertEquals("oa-nobillto", outcome("out", "POOutExt", noBillTo));

		Document otherSite = message("po-out");
		set(child(otherSite.getRootElement(), "POLINE", 0), "TOSITEID", "NASHUA");
		// A line going to another site than the rest makes the PO fail with oa-multisitepo.
		assertEquals("oa-multisitepo", outcome("out", "POOutExt", otherSite));

		Document waiting = message("po-out");
		set(waiting.getRootElement(), "STATUS", "WAPPR");
		assertEquals("skip", outcome("out", "POOutExt", waiting));
	}

	@Test
	public void poOutCloseLineFollowsThePOAPIAndThePOStatusSynonyms() throws Exception
	{
		// With no POAPI control value the close-lines entry is expected to disappear, leaving one
		// POLINE; the value CAI is restored afterwards.
		sql("update MAXCONTROLVALUE set VALUE = null where IFACECONTROL = 'POAPI'");
		try
		{
			assertEquals(1, run("out", "POOutExt", message("po-out")).getChildrenData("POLINE").size());
		}
		finally
		{
			sql("update MAXCONTROLVALUE set VALUE = 'CAI' where IFACECONTROL = 'POAPI'");
		}

		// PENDING is added as a synonym of WAPPR and PO 1 given that status; the close-lines entry
		// is still expected, so the status is matched through its synonym. The finally block
		// removes the synonym and resets the PO.
		sql("insert into SYNONYMDOMAIN values ('POSTATUS', 'PENDING', 'WAPPR', 0, null, null)");
		sql("update PO set STATUS = 'PENDING' where POID = 1");
		try
		{
			assertEquals("1", field(child(run("out", "POOutExt", message("po-out")).getCurrentData(), "POLINE", 0), "OA_CLOSELINES"));
		}
		finally
		{
			sql("delete from SYNONYMDOMAIN where VALUE = 'PENDING'");
			sql("update PO set STATUS = 'WAPPR' where POID = 1");
		}
	}

	@Test
	public void prOut() throws Exception
	{
		Element pr = run("out", "PROutExt", message("pr-out")).getCurrentData();
		assertEquals("V1", field(pr, "ORGID"));
		assertEquals("APPR", field(pr, "STATUS"));
		assertEquals("MAXADMIN", field(pr, "REQUESTEDBY"));
		assertEquals("204", field(pr, "SITEID"));
		assertEquals("USD", field(pr, "OA_GLCURNCY"));
		assertEquals("1", field(pr, "OA_USEPRNUM"));
		Element line = child(pr, "PRLINE", 0);
		assertEquals("OAINTERFACE", field(line, "ENTERBY"));
		assertEquals("1300.200.300", field(line, "GLDEBITACCT"));
		assertEquals("STK", field(line, "CATEGORY"));
		assertEquals("11", field(line, "OA_CATEGORYID"));
		assertEquals("Goods", field(line, "LINETYPE"));
		assertEquals("5001", field(line, "OA_ITEM_ID"));
		assertEquals("PUMP100", field(line, "ITEMNUM"));
		assertEquals("INVENTORY", field(line, "OA_DEST_TYPE_CODE"));
		assertEquals("P100", field(line, "OA_PROJECTID"));
		assertEquals("Materials", field(line, "OA_EXPENDTYPE"));
	}

	@Test
	public void prOutDestinationsAndRequisitions() throws Exception
	{
		Document issued = message("pr-out");
		set(child(issued.getRootElement(), "PRLINE", 0), "ISSUE", "1");
		// An issued line is expected to go to an EXPENSE destination instead of INVENTORY.
		assertEquals("EXPENSE", field(child(run("out", "PROutExt", issued).getCurrentData(), "PRLINE", 0), "OA_DEST_TYPE_CODE"));

		Document internal = message("pr-out");
		set(internal.getRootElement(), "INTERNAL", "1");
		set(child(internal.getRootElement(), "PRLINE", 0), "ISSUE", "1");
		// An internal requisition with an issued line is refused with oa-intreqerror.
		assertEquals("oa-intreqerror", outcome("out", "PROutExt", internal));

		Document waiting = message("pr-out");
		set(waiting.getRootElement(), "STATUS", "WAPPR");
		assertEquals("skip", outcome("out", "PROutExt", waiting));
	}

	@Test
	public void vendorsThatAreNoPurchasingSitesAreRefused() throws Exception
	{
		Document pr = message("pr-out");
		set(pr.getRootElement(), "PRID", "2", "VENDOR", "B200");
		try
		{
			run("out", "PROutExt", pr);
		}
		catch (MXException e)
		{
			assertEquals("oa-invalidvendor", e.getErrorKey());
			assertEquals("B200", e.getErrorParams()[0]);
			// Returning from the catch block is the pass path; a run that completes falls through
			// to the AssertionError.
			return;
		}
		throw new AssertionError("sent");
	}
}

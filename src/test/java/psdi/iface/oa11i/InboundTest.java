/*
 * Runs each inbound sample message through its exit and checks the record the exit leaves current,
 * or the outcome when the exit refuses it. Each test loads a fresh copy of the sample and edits
 * fields with set where a case needs it. The one test that changes the sample database restores it
 * in a finally block, so later tests see it unchanged.
 */
package psdi.iface.oa11i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Test;

import psdi.server.MXServer;

public class InboundTest extends MessageTest
{
	@Test
	public void vendorIn() throws Exception
	{
		Element vendor = run("in", "VendorInExt", message("vendor-in")).getCurrentData();
		assertEquals("EAGLENA", field(vendor, "ORGID"));
		assertEquals("OA", field(vendor, "OWNERSYSID"));
		// Checks that CHANGEBY is removed as an element, not just emptied; field alone could not
		// tell the two apart.
		assertNull(vendor.getChild("CHANGEBY", vendor.getNamespace()));
		// Reads the database directly: after the run the company OLDVEND is expected to be
		// disabled, a side effect not visible in the returned record.
		assertEquals("1", MXServer.getMXServer().value("select DISABLE from COMPANIES where COMPANY = 'OLDVEND'"));
	}

	@Test
	public void itemIn() throws Exception
	{
		Element item = run("in", "ItemInExt", message("item-in")).getCurrentData();
		assertEquals("SET1", field(item, "ITEMSETID"));
		assertEquals("LOT", field(item, "LOTTYPE"));
		assertNull(field(item, "ROTATING"));
		assertEquals("Pompe centrifuge", field(item, "DESCRIPTION"));
		assertNull(field(item, "DESCRIPTION_LONGDESCRIPTION"));
	}

	@Test
	public void itemInLanguagesAndNewItems() throws Exception
	{
		// Renames the item to NEWPUMP and marks the message as English; set returns the root
		// element, so getDocument hands back the edited sample.
		Element item = run("in", "ItemInExt", set(message("item-in").getRootElement(), "ITEMNUM", "NEWPUMP",
				"TRANS_LANGCODE", "EN").getDocument()).getCurrentData();
		assertEquals("1", field(item, "ROTATING"));
		assertNotNull(field(item, "DESCRIPTION_LONGDESCRIPTION"));

		// With DESCRIPTION no longer in multi-language use, rejectLanguage would find no
		// MAXATTRIBUTE row with mlinuse = 1, and the unchanged sample is then expected to be
		// skipped.
		sql("update MAXATTRIBUTE set MLINUSE = 0 where ATTRIBUTENAME = 'DESCRIPTION'");
		try
		{
			assertEquals("skip", outcome("in", "ItemInExt", message("item-in")));
		}
		finally
		{
			sql("update MAXATTRIBUTE set MLINUSE = 1 where ATTRIBUTENAME = 'DESCRIPTION'");
		}
	}

	@Test
	public void invoiceIn() throws Exception
	{
		Element invoice = run("in", "InvoiceInExt", message("invoice-in")).getCurrentData();
		assertEquals("204", field(invoice, "OA_OPERUNIT"));
		assertEquals("EAGLENA", field(invoice, "ORGID"));
		assertEquals("BEDFORD", field(invoice, "SITEID"));
		assertEquals("APPR", field(invoice, "STATUS"));
		assertEquals("INVOICE", field(invoice, "DOCUMENTTYPE"));
		assertEquals("2001", field(invoice, "INVOICENUM"));
		assertNull(field(invoice, "ENTERBY"));
		assertNull(field(invoice, "CHANGEBY"));
		assertNull(field(child(invoice, "INVOICELINE", 0), "ITEMNUM"));
		assertNull(field(child(invoice, "INVOICELINE", 0), "ENTERBY"));
		assertEquals("PUMP100", field(child(invoice, "INVOICELINE", 1), "ITEMNUM"));
		assertEquals("1002", field(invoice, "PONUM"));
	}

	@Test
	public void invoiceInNumbersAndPOs() throws Exception
	{
		Document existing = message("invoice-in");
		set(existing.getRootElement(), "STATUSIFACE", "1", "VENDORINVOICENUM", "V-77");
		// An invoice marked by STATUSIFACE with vendor invoice V-77 is expected to get the number
		// 1001 instead of the sample's 2001.
		assertEquals("1001", field(run("in", "InvoiceInExt", existing).getCurrentData(), "INVOICENUM"));

		Document otherVendors = message("invoice-in");
		set(otherVendors.getRootElement(), "INVOICENUM", "1001", "VENDOR", "B200");
		// The same number 1001 under vendor B200 is expected to come back with no INVOICENUM.
		assertNull(field(run("in", "InvoiceInExt", otherVendors).getCurrentData(), "INVOICENUM"));

		Document twoPOs = message("invoice-in");
		set(child(twoPOs.getRootElement(), "INVOICELINE", 1), "INVOICELINEPONUM", "1001");
		assertNull(field(run("in", "InvoiceInExt", twoPOs).getCurrentData(), "PONUM"));
	}

	@Test
	public void poIn() throws Exception
	{
		Element po = run("in", "POInExt", message("po-in")).getCurrentData();
		assertEquals("204", field(po, "OA_OPERUNIT"));
		assertEquals("EAGLENA", field(po, "ORGID"));
		assertEquals("BEDFORD", field(po, "SITEID"));
		assertEquals("APPR", field(po, "STATUS"));
		assertEquals("STD", field(po, "POTYPE"));
		assertNotNull(field(po, "EXCHANGEDATE"));
		assertNull(field(po, "CHANGEBY"));
		Element existing = child(po, "POLINE", 0);
		for (String dropped : new String[] { "LINETYPE", "ISSUE", "ITEMNUM", "STORELOC", "ENTERBY" })
			assertNull(dropped, existing.getChild(dropped, po.getNamespace()));
		assertEquals("BEDFORD", field(existing, "TOSITEID"));
		Element service = child(po, "POLINE", 1);
		assertEquals("SERVICE", field(service, "LINETYPE"));
		assertNull(field(service, "ORDERQTY"));
		assertNull(field(service, "UNITCOST"));
	}

	@Test
	public void poInLinesFromPRs() throws Exception
	{
		Document fromPR = message("po-in");
		set(fromPR.getRootElement(), "EXCHANGEDATE", "2026-12-01T00:00:00Z");
		set(child(fromPR.getRootElement(), "POLINE", 1), "PRNUM", "1001", "PRLINENUM", "1");
		Element po = run("in", "POInExt", fromPR).getCurrentData();
		assertEquals("2026-12-01T00:00:00Z", field(po, "EXCHANGEDATE"));
		assertNull(field(child(po, "POLINE", 1), "LINETYPE"));
	}
}

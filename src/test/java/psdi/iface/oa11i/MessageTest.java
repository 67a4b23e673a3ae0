package psdi.iface.oa11i;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import psdi.iface.mic.ExitRunner;
import psdi.iface.mic.StructureData;
import psdi.server.MXServer;
import psdi.util.MXException;

/** Runs the sample messages of stubs/messages through the exits as the host does. */
public abstract class MessageTest
{
	static Document message(String name) throws Exception
	{
		// The path is relative, so tests must run from the project root.
		return new SAXBuilder().build(new File("stubs/messages/" + name + ".xml"));
	}

	static StructureData run(String direction, String exit, Document message) throws Exception
	{
		return ExitRunner.process(direction, "psdi.iface.oa11i." + exit, message);
	}

	/** "sent", "skip", or the error's key. */
	static String outcome(String direction, String exit, Document message) throws Exception
	{
		try
		{
			run(direction, exit, message);
			return "sent";
		}
		catch (MXException e)
		{
			// The skip key is matched ignoring case; any other error is reported by its key.
			return e.getErrorKey().equalsIgnoreCase("skip_transaction") ? "skip" : e.getErrorKey();
		}
	}

	/** The record's field, null when absent or empty. */
	static String field(Element record, String name)
	{
		String value = record.getChildText(name, StructureData.NAMESPACE);
		// Empty text counts as absent, so tests need not tell the two apart.
		return value == null || value.equals("") ? null : value;
	}

	/** Sets fields of the record, name then value, a null value removing the field. */
	static Element set(Element record, String... fields)
	{
		// Fields come in name/value pairs; an odd count throws on fields[i + 1]. A set field is
		// re-added, so it moves to the end of the record.
		for (int i = 0; i < fields.length; i += 2)
		{
			record.removeChild(fields[i], StructureData.NAMESPACE);
			if (fields[i + 1] != null)
				record.addContent(new Element(fields[i], StructureData.NAMESPACE).setText(fields[i + 1]));
		}
		return record;
	}

	/** Changes the sample Maximo database; a test puts it back as it was. */
	static void sql(String statement) throws Exception
	{
		MXServer.getMXServer().update(statement);
	}

	static Element child(Element record, String name, int index)
	{
		// An index past the matching children throws instead of returning null.
		return (Element) record.getChildren(name, StructureData.NAMESPACE).get(index);
	}
}

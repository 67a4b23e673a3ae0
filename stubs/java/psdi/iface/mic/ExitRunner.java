package psdi.iface.mic;

import java.io.File;
import java.util.Arrays;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import psdi.iface.migexits.ExternalExit;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/**
 * Example runner that stands in for IBM Maximo's integration framework: it
 * hands one message to a user exit as the framework would and prints what
 * comes back. Arguments: in|out, the exit class, the message file.
 */
public class ExitRunner
{
	public static final String EXTSYSTEM = "OA11I";
	public static final String USER = "MAXADMIN";

	/** Hands the message to the exit; an outbound one with the Maximo record it was built from, if any. */
	public static StructureData process(String direction, String exitClass, Document message) throws Exception
	{
		ExternalExit exit = (ExternalExit) Class.forName(exitClass).getDeclaredConstructor().newInstance();
		exit.setup(EXTSYSTEM, new UserInfo(USER), new MXTransaction());
		if (direction.equals("in"))
			return exit.setDataIn(new StructureData(message, null));
		Element root = message.getRootElement();
		String id = root.getChildText(root.getName() + "ID", StructureData.NAMESPACE);
		return exit.setDataOut(new StructureData(message, id == null ? null
				: MXServer.getMXServer().getMboSet(root.getName(), null).getMboForUniqueId(Long.parseLong(id))));
	}

	public static void main(String[] args) throws Exception
	{
		Document message = new SAXBuilder().build(new File(args[2]));
		try
		{
			process(args[0], args[1], message);
			new XMLOutputter(Format.getPrettyFormat()).output(message, System.out);
		}
		catch (MXException e)
		{
			if (e.getErrorKey().equalsIgnoreCase("skip_transaction"))
			{
				System.out.println("skipped: " + e.getErrorGroup() + "#" + e.getErrorKey());
				return;
			}
			System.out.println("error: " + e.getErrorGroup() + "#" + e.getErrorKey()
					+ (e.getErrorParams() == null ? "" : " " + Arrays.toString(e.getErrorParams())));
			System.exit(1);
		}
	}
}

package psdi.iface.mic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

import psdi.mbo.MboRemote;

/**
 * Stand-in for IBM Maximo's StructureData: one integration message, a JDOM
 * document whose root element is the primary record, with a cursor on the
 * current record. Fields are child elements; an empty one is null.
 */
public class StructureData
{
	public static final Namespace NAMESPACE = Namespace.getNamespace("http://www.mro.com/mx/integration");
	private final Document document;
	private final MboRemote mbo;
	private Element current;

	public StructureData(Document document, MboRemote mbo)
	{
		this.document = document;
		this.mbo = mbo;
		current = document.getRootElement();
	}

	private static String getData(Element record, String name)
	{
		String value = record.getChildText(name, NAMESPACE);
		return value == null || value.equals("") ? null : value;
	}

	public Element getCurrentData()
	{
		return current;
	}

	public String getCurrentData(String name)
	{
		return getData(current, name);
	}

	public String getCurrentDataAsString(String name)
	{
		return getCurrentData(name);
	}

	public double getCurrentDataAsDouble(String name)
	{
		return isCurrentDataNull(name) ? 0 : Double.parseDouble(getCurrentData(name));
	}

	public long getCurrentDataAsLong(String name)
	{
		return Long.parseLong(getCurrentData(name));
	}

	public boolean getCurrentDataAsBoolean(String name)
	{
		return "1".equals(getCurrentData(name));
	}

	public void setCurrentData(String name, String value)
	{
		Element field = current.getChild(name, NAMESPACE);
		if (field == null)
			current.addContent(field = new Element(name, NAMESPACE));
		field.setText(value);
	}

	public void setCurrentData(String name, Date value)
	{
		setCurrentData(name, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(value));
	}

	public void setCurrentData(String name, int value)
	{
		setCurrentData(name, String.valueOf(value));
	}

	public void setCurrentDataNull(String name)
	{
		setCurrentData(name, (String) null);
	}

	public void removeFromCurrentData(String name)
	{
		current.removeChild(name, NAMESPACE);
	}

	public boolean isCurrentDataNull(String name)
	{
		return getCurrentData(name) == null;
	}

	public boolean isInCurrentData(String name)
	{
		return current.getChild(name, NAMESPACE) != null;
	}

	/** The child records of that name, a live list. */
	public List getChildrenData(String name)
	{
		return current.getChildren(name, NAMESPACE);
	}

	public void setAsCurrent(List records, int index)
	{
		current = (Element) records.get(index);
	}

	public void setParentAsCurrent()
	{
		current = current.getParentElement();
	}

	public String getParentData(String name)
	{
		return getData(current.getParentElement(), name);
	}

	public boolean isGLDataNull(String name)
	{
		return isCurrentDataNull(name);
	}

	public String getGL(String name)
	{
		return getCurrentData(name);
	}

	public void setGL(String name, String account)
	{
		setCurrentData(name, account);
	}

	/** The Maximo record the message was built from. */
	public MboRemote getCurrentMbo()
	{
		return mbo;
	}

	public String getCurrentAction()
	{
		return document.getRootElement().getAttributeValue("action");
	}
}

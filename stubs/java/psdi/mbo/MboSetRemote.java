package psdi.mbo;

import java.util.List;
import java.util.Map;

import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

/**
 * Stand-in for IBM Maximo's MboSetRemote: the records of one object
 * (table) that a where clause selects.
 */
public class MboSetRemote
{
	private final String name;
	private final MXServer server;
	private String where = "1 = 1";
	private List<Map<String, Object>> rows;
	private int index;
	private MXTransaction mxTrans;

	public MboSetRemote(String name, MXServer server)
	{
		this.name = name;
		this.server = server;
	}

	/**
	 * Dropping the cached rows makes the new clause apply on the next read in this stub, whereas
	 * Maximo needs reset() for a set it has already read.
	 */
	public void setWhere(String where)
	{
		this.where = where;
		rows = null;
	}

	public MboRemote moveFirst() throws MXException
	{
		index = 0;
		return current();
	}

	public MboRemote moveNext() throws MXException
	{
		index++;
		return current();
	}

	public int count() throws MXException
	{
		return select().size();
	}

	public MboRemote getMboForUniqueId(long id) throws MXException
	{
		setWhere(name + "ID = " + id);
		return moveFirst();
	}

	public void close()
	{
		rows = null;
	}

	public void setMXTransaction(MXTransaction mxTrans)
	{
		this.mxTrans = mxTrans;
	}

	public MXTransaction getMXTransaction()
	{
		return mxTrans;
	}

	private List<Map<String, Object>> select() throws MXException
	{
		if (rows == null)
			rows = server.query("select * from " + name + " where " + where);
		return rows;
	}

	private MboRemote current() throws MXException
	{
		return index < select().size() ? new MboRemote(name, select().get(index), server) : null;
	}
}

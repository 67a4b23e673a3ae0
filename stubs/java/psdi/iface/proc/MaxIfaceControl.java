package psdi.iface.proc;

import java.util.List;
import java.util.Map;

import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Stand-in for IBM Maximo's integration controls: the values of each control
 * for an external system (MAXCONTROLVALUE), a site's rows before its
 * organization's, an organization's before the system's. A cross reference
 * row pairs a Maximo VALUE with an external EXTVALUE.
 */
public class MaxIfaceControl
{
	/** The rows of the most specific level that has any. */
	private List<Map<String, Object>> getRows(String extSystem, String controlName, String orgid, String siteid) throws MXException
	{
		List<Map<String, Object>> rows = MXServer.getMXServer().query("select VALUE, EXTVALUE, case when SITEID is not null then 0"
				+ " when ORGID is not null then 1 else 2 end as LVL from MAXCONTROLVALUE where EXTSYSNAME = ? and IFACECONTROL = ?"
				+ " and (SITEID = ? or (SITEID is null and ORGID = ?) or (SITEID is null and ORGID is null)) order by LVL",
				extSystem, controlName, siteid, orgid);
		rows.removeIf(row -> !row.get("LVL").equals(rows.get(0).get("LVL")));
		return rows;
	}

	public String getValueControl(String extSystem, String controlName, String orgid, String siteid) throws MXException
	{
		List<Map<String, Object>> rows = getRows(extSystem, controlName, orgid, siteid);
		return rows.isEmpty() ? null : (String) rows.get(0).get("VALUE");
	}

	public boolean isControlTrue(String extSystem, String controlName, String orgid, String siteid) throws MXException
	{
		return "1".equals(getValueControl(extSystem, controlName, orgid, siteid));
	}

	/** True when the value is one of the list control's values. */
	public boolean isControlEqual(String extSystem, String controlName, String orgid, String siteid, String value) throws MXException
	{
		for (Map<String, Object> row : getRows(extSystem, controlName, orgid, siteid))
			if (value != null && value.equals(row.get("VALUE")))
				return true;
		return false;
	}

	public boolean isControlExists(String extSystem, String controlName) throws MXException
	{
		return !MXServer.getMXServer().query("select VALUE from MAXCONTROLVALUE where EXTSYSNAME = ? and IFACECONTROL = ?",
				extSystem, controlName).isEmpty();
	}

	/** The value's counterpart in the cross reference; a value with no row passes unchanged. */
	public String getXREFControlValue(String extSystem, String controlName, String orgid, String siteid, String value,
			boolean fromMaximo) throws MXException
	{
		for (Map<String, Object> row : getRows(extSystem, controlName, orgid, siteid))
			if (value != null && value.equals(row.get(fromMaximo ? "VALUE" : "EXTVALUE")))
				return (String) row.get(fromMaximo ? "EXTVALUE" : "VALUE");
		return value;
	}
}

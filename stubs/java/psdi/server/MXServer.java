package psdi.server;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import psdi.app.site.SiteServiceRemote;
import psdi.mbo.MaximoDD;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXProperties;

/**
 * Stand-in for IBM Maximo's MXServer: the server, here one JDBC connection to
 * the database that maximo.properties on the classpath names.
 */
public class MXServer
{
	private static MXServer server;
	private final Connection connection;

	private MXServer(Connection connection)
	{
		this.connection = connection;
	}

	public static synchronized MXServer getMXServer() throws MXException
	{
		if (server == null)
		{
			try (InputStream in = MXServer.class.getResourceAsStream("/maximo.properties"))
			{
				Properties properties = MXProperties.loadProperties(in, false);
				Class.forName(properties.getProperty("mxe.db.driver"));
				server = new MXServer(DriverManager.getConnection(properties.getProperty("mxe.db.url"),
						properties.getProperty("mxe.db.user"), properties.getProperty("mxe.db.password")));
			}
			catch (Exception e)
			{
				throw new MXApplicationException("system", "dbconnect", new Object[] { e.getMessage() });
			}
		}
		return server;
	}

	public MboSetRemote getMboSet(String name, UserInfo userInfo)
	{
		return new MboSetRemote(name.toUpperCase(), this);
	}

	public MaximoDD getMaximoDD()
	{
		return new MaximoDD(this);
	}

	/**
	 * Every service name but SITE gives null in this stub, unlike Maximo, which hands out each of
	 * its services by name.
	 */
	public Object lookup(String service)
	{
		return service.equals("SITE") ? new SiteServiceRemote(this) : null;
	}

	public MaxMessageCache getMaxMessageCache()
	{
		return new MaxMessageCache(this);
	}

	public Date getDate()
	{
		return new Date();
	}

	/** Rows of a query, column names in upper case. */
	public List<Map<String, Object>> query(String sql, Object... params) throws MXException
	{
		try (PreparedStatement statement = prepare(sql, params); ResultSet result = statement.executeQuery())
		{
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while (result.next())
			{
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 1; i <= result.getMetaData().getColumnCount(); i++)
					row.put(result.getMetaData().getColumnLabel(i).toUpperCase(), result.getObject(i));
				rows.add(row);
			}
			return rows;
		}
		catch (SQLException e)
		{
			throw new MXApplicationException("system", "sql", new Object[] { e.getMessage() });
		}
	}

	/** The first column of the first row of a query as a string, null when none. */
	public String value(String sql, Object... params) throws MXException
	{
		List<Map<String, Object>> rows = query(sql, params);
		Object value = rows.isEmpty() ? null : rows.get(0).values().iterator().next();
		return value == null ? null : value.toString();
	}

	public void update(String sql, Object... params) throws MXException
	{
		try (PreparedStatement statement = prepare(sql, params))
		{
			statement.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new MXApplicationException("system", "sql", new Object[] { e.getMessage() });
		}
	}

	private PreparedStatement prepare(String sql, Object... params) throws SQLException
	{
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			statement.setObject(i + 1, params[i]);
		return statement;
	}
}

/*
 * Tests SyncReserveDate against two in-memory H2 databases, each seeded from a script on the
 * classpath: one holds the Maximo tables and the other the Oracle Applications tables. The tool
 * finds Maximo through a properties file in a temporary folder, named by -k and -f, and finds
 * Oracle through the JDBC URL in -a and the driver in -j. It writes its log to -d and -o. The
 * calls must go setup, then setupLogfile, then run. The other tests cover where the log goes when
 * no directory is given, and the error when -a is missing.
 */
package psdi.iface.oa11i.patch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SyncReserveDateTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void copiesRequirementDatesOfReservationsFromOracle() throws Exception
	{
		File dir = folder.getRoot();
		// Both connections stay open for the whole test because an H2 in-memory database is
		// dropped when its last connection closes; holding them keeps the seeded tables alive for
		// the tool and for the query afterwards.
		try (Connection maximo = DriverManager.getConnection(
				"jdbc:h2:mem:syncmaximo;NON_KEYWORDS=VALUE;INIT=RUNSCRIPT FROM 'classpath:maximo.sql'", "sa", "");
				Connection oracle = DriverManager.getConnection(
						"jdbc:h2:mem:syncoracle;INIT=RUNSCRIPT FROM 'classpath:oracleapps.sql'", "APPS", "APPS");
				FileWriter properties = new FileWriter(new File(dir, "test.properties")))
		{
			properties.write("mxe.db.driver=org.h2.Driver\nmxe.db.url=jdbc:h2:mem:syncmaximo\nmxe.db.user=sa\nmxe.db.password=\n");
			// Closed here so the text is flushed before the tool reads the file; the later close
			// by the try block does nothing more.
			properties.close();
			HashMap params = new HashMap();
			params.put("-k", dir.getPath());
			params.put("-f", "test.properties");
			params.put("-a", "jdbc:h2:mem:syncoracle");
			params.put("-j", "org.h2.Driver");
			params.put("-d", dir.getPath());
			params.put("-o", "sync.log");
			SyncReserveDate tool = new SyncReserveDate();
			tool.setup(params);
			tool.setupLogfile();
			tool.run();

			// ORDER BY requestnum fixes the order of the joined string; a null requireddate shows
			// up as the text null.
			ResultSet rows = maximo.createStatement().executeQuery("SELECT requestnum, requireddate FROM invreserve ORDER BY requestnum");
			String dates = "";
			while (rows.next())
				dates += rows.getString(1) + "=" + rows.getString(2) + " ";
			// 101 MISC: and 102 WO: match; 103 has no sender, 104 is a sales order, 105 has no Oracle row
			assertEquals("101=2026-12-20 08:00:00 102=2026-12-22 08:00:00 103=null 104=null 105=null ", dates);
			// The log must contain this line, which shows that run reached its commit.
			assertTrue(new String(Files.readAllBytes(new File(dir, "sync.log").toPath())).contains("Commit successful."));
		}
	}

	@Test
	public void logsUnderTheClasspathRootWithoutADirectory() throws Exception
	{
		HashMap params = new HashMap();
		params.put("-a", "jdbc:h2:mem:syncoracle");
		SyncReserveDate tool = new SyncReserveDate();
		tool.setup(params);
		tool.setupLogfile();
		// outdir and outfile are fields this same-package test reads directly; with only -a given,
		// setupLogfile still creates the file, under an absolute directory.
		assertTrue(new File(tool.outdir, tool.outfile).isFile());
		assertTrue(new File(tool.outdir).isAbsolute());
	}

	@Test
	public void requiresTheOracleDatabase() throws Exception
	{
		try
		{
			new SyncReserveDate().setup(new HashMap());
			// fail() throws an AssertionError, which is an Error and not an Exception, so the
			// catch below cannot swallow it when setup does not throw.
			fail();
		}
		catch (Exception e)
		{
			assertEquals("-a parameter is required.", e.getMessage());
		}
	}
}

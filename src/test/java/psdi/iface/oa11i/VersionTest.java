/*
 * Runs Version.main with standard output sent to an in-memory buffer, and checks that the one
 * trimmed line it prints is the release string.
 */
package psdi.iface.oa11i;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest
{
	@Test
	public void printsTheRelease()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out));
		try
		{
			Version.main(new String[0]);
		}
		finally
		{
			// The real stream is put back in finally, so a failing main cannot leave later tests
			// writing into the buffer.
			System.setOut(console);
		}
		assertEquals("Maximo Enterprise Adapter for Oracle Applications 11i Release 6.2.03.036", out.toString().trim());
	}
}

/*
 * Holds the adapter's product name and version parts, and prints the full release string when run
 * on its own.
 */
package psdi.iface.oa11i;

public class Version
{

	public static final String productName = "Maximo Enterprise Adapter for Oracle Applications 11i";
	private static final String majorVersion = "6";
	private static final String minorVersion = "2";
	private static final String patch = "03";
	private static final String build = "036";

	public Version()
	{
	}

	public static String getString()
	{
		return productName + " Release " + getVersion();
	}

	public static String getVersion()
	{
		return majorVersion + "." + minorVersion + "." + patch + "." + build;
	}

	public static void main(String args[])
	{
		System.out.println(getString());
	}

}

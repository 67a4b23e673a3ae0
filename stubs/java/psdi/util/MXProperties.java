package psdi.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for IBM Maximo's MXProperties: loads a properties file such as
 * maximo.properties.
 */
public class MXProperties
{
	public static Properties loadProperties(InputStream in, boolean close) throws IOException
	{
		Properties properties = new Properties();
		properties.load(in);
		if (close)
			in.close();
		return properties;
	}
}

/*
 * Command-line job that fills empty required dates on Maximo inventory reservations from Oracle
 * Applications reservations. main splits each argument into a two-character flag and its value,
 * and setup turns these into fields with defaults and loads the Maximo properties file.
 * setupLogfile then opens the stream that log writes to, so the three calls must run in that order
 * before run. run reads every invreserve row with a null requireddate and a non-null sendersysid,
 * and looks up the matching mtl_reservations row by request number. It copies that row's
 * requirement_date back and commits once at the end.
 */
package psdi.iface.oa11i.patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import psdi.util.MXProperties;

public class SyncReserveDate
{

    /**
     * Stays null until setupLogfile runs, so any call to log before that throws a
     * NullPointerException.
     */
    PrintStream out;
    Properties properties;
    String propfile;
    String propdir;
    String outfile;
    String outdir;
    /**
     * The Oracle Applications connection settings come from the -u, -p, -a and -j flags, and setup
     * fills in defaults for all but the URL.
     */
    String oraUser;
    String oraPassword;
    String oraUrl;
    String oraDriver;

    public SyncReserveDate()
    {
        out = null;
        properties = null;
        propfile = null;
        propdir = null;
        outfile = null;
        outdir = null;
        oraUser = null;
        oraPassword = null;
        oraUrl = null;
        oraDriver = null;
    }

    public Connection getConnection(String driver, String dbUrl, String user, String password)
        throws Exception
    {
        log("-------------------Getting database connection------------------------------");
        log("Driver: " + driver);
        log("URL: " + dbUrl);
        log("User: " + user);
        // The driver class is loaded by name and instantiated reflectively, so it must be on the
        // classpath and have a public no-argument constructor.
        DriverManager.registerDriver((Driver)Class.forName(driver).newInstance());
        Connection conDB = DriverManager.getConnection(dbUrl, user, password);
        // Auto-commit is off, so all of run's updates commit together at the end or are rolled
        // back on error.
        conDB.setAutoCommit(false);
        log("-------------------Connection successful------------------------------------");
        log("");
        return conDB;
    }

    public String padLeft(int num, int fullLength, char ch)
    {
        return padLeft(Integer.toString(num), fullLength, ch);
    }

    public String padLeft(String str, int fullLength, char ch)
    {
        // Pads only when the string is shorter than the target, so padLeft("7", 2, '0') gives
        // "07", while "123" with length 2 comes back unchanged and is not cut.
        return fullLength <= str.length() ? str : buildString(ch, fullLength - str.length()).concat(str);
    }

    public static String buildString(char ch, int length)
    {
        char newStr[] = new char[length];
        for(int i = 0; i < length; i++)
            newStr[i] = ch;
        return new String(newStr);
    }

    public String getScriptErrorFileName()
        throws Exception
    {
        GregorianCalendar cal = new GregorianCalendar();
        // Calendar.MONTH counts from zero, hence the +1, so January becomes "01". The name is
        // SyncReserveDate plus yyyyMMddHHmmss plus ".log", which gives a new file for each second
        // of run time.
        String newFileName = "SyncReserveDate" + cal.get(Calendar.YEAR) + padLeft(cal.get(Calendar.MONTH) + 1, 2, '0') + padLeft(cal.get(Calendar.DAY_OF_MONTH), 2, '0') + padLeft(cal.get(Calendar.HOUR_OF_DAY), 2, '0') + padLeft(cal.get(Calendar.MINUTE), 2, '0') + padLeft(cal.get(Calendar.SECOND), 2, '0') + ".log";
        return newFileName;
    }

    public String getRootDirectory()
        throws Exception
    {
        String rootDirName = null;
        URL u = getClass().getResource("/");
        if(u != null)
        {
            String s = u.getFile();
            if(s != null && s.length() > 1)
                rootDirName = File.separatorChar == '\\' ? s.substring(1) : s;
        }
        // Falls back to the working directory when the classpath root can't be resolved or its
        // path is a single character.
        if(rootDirName == null)
            rootDirName = System.getProperty("user.dir");
        return rootDirName;
    }

    // Directory on the classpath that holds the properties file, or null if it is not found
    public String getMaximoRootDirectory()
        throws Exception
    {
        String rootDir = null;
        URL u = getClass().getResource("/" + propfile);
        if(u != null)
            rootDir = u.getPath();
        if(rootDir != null)
        {
            // Cuts off the file name and the separator before it, so "/opt/x/maximo.properties"
            // gives index 7 and returns "/opt/x".
            int ind = rootDir.lastIndexOf(propfile);
            if(ind > 0)
                rootDir = rootDir.substring(0, ind - 1);
        }
        return rootDir;
    }

    public void setupLogfile()
        throws Exception
    {
        String temp = outdir;
        File testdir = new File(temp);
        // mkdir creates only the last directory level, so a missing parent leaves the directory
        // absent and the check below throws.
        if(!testdir.exists() || !testdir.isDirectory())
            testdir.mkdir();
        if(!testdir.exists() || !testdir.isDirectory())
        {
            throw new Exception("Could not create log directory " + temp);
        } else
        {
            temp = temp + File.separator + outfile;
            // Opens without append, so a file of the same name is overwritten.
            FileOutputStream fo = new FileOutputStream(temp, false);
            out = new PrintStream(fo);
        }
    }

    public void log(String message)
        throws Exception
    {
        GregorianCalendar cal = new GregorianCalendar();
        // The timestamp uses the same zero-padded yyyyMMddHHmmss form as the default log file
        // name, with no separators.
        String timestamp = cal.get(Calendar.YEAR) + padLeft(cal.get(Calendar.MONTH) + 1, 2, '0') + padLeft(cal.get(Calendar.DAY_OF_MONTH), 2, '0') + padLeft(cal.get(Calendar.HOUR_OF_DAY), 2, '0') + padLeft(cal.get(Calendar.MINUTE), 2, '0') + padLeft(cal.get(Calendar.SECOND), 2, '0');
        out.println(timestamp + ":" + message);
    }

    public static void main(String argv[])
    {
        SyncReserveDate syncRes = null;
        HashMap params = new HashMap();
        try
        {
            for(int i = 0; i < argv.length; i++)
            {
                // Each argument is a flag glued to its value, as in "-umyuser", so an argument
                // shorter than two characters throws, and main reports it and exits with status 1.
                String paramName = argv[i].substring(0, 2);
                String paramValue = argv[i].substring(2);
                if(paramValue == null || paramValue.length() <= 0)
                    paramValue = "";
                // -h prints usage and exits at once, even if other flags come before it.
                if(paramName.equalsIgnoreCase("-h"))
                {
                    printHelp();
                    System.exit(0);
                } else
                {
                    // A repeated flag keeps its last value because the map entry is overwritten,
                    // and flags setup does not know are stored but ignored.
                    params.put(paramName, paramValue);
                }
            }

            syncRes = new SyncReserveDate();
            syncRes.setup(params);
            syncRes.setupLogfile();
            syncRes.run();
        }
        catch(Exception e)
        {
            System.out.println();
            System.out.println(e);
            System.exit(1);
        }
        System.out.println();
        System.out.println("Program complete!");
        System.exit(0);
    }

    public void run()
        throws Exception
    {
        log("Start SyncReserveDate");
        Connection maxCon = null;
        Connection oraCon = null;
        try
        {
            // The Maximo side reads driver, URL, user and password from the loaded properties and
            // falls back to built-in defaults for all but the URL.
            maxCon = getConnection(properties.getProperty("mxe.db.driver", "oracle.jdbc.driver.OracleDriver"), properties.getProperty("mxe.db.url"), properties.getProperty("mxe.db.user", "maximo"), properties.getProperty("mxe.db.password", "maximo"));
            oraCon = getConnection(oraDriver, oraUrl, oraUser, oraPassword);
            // Only reservations with no required date that came from an external sender are
            // selected for update.
            String maxStatement = "SELECT siteid, requestnum FROM invreserve WHERE requireddate IS NULL AND sendersysid IS NOT NULL";
            log("Maximo Query: " + maxStatement);
            PreparedStatement maxQuery = maxCon.prepareStatement(maxStatement, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            ResultSet maxResult = maxQuery.executeQuery();
            // A reservation matches when its demand_source_line_id equals the Maximo request
            // number and its demand source name starts with "MISC:" or "WO:".
            String oraStatement = "SELECT requirement_date FROM mtl_reservations WHERE demand_source_line_id = ? " + "  AND (demand_source_name LIKE 'MISC:%' OR demand_source_name LIKE 'WO:%')";
            log("Oracle Query: " + oraStatement);
            PreparedStatement oraQuery = oraCon.prepareStatement(oraStatement);
            String maxUpdStmt = "UPDATE invreserve SET requireddate = ? WHERE siteid = ? AND requestnum = ?";
            log("Maximo Update: " + maxUpdStmt);
            PreparedStatement maxUpdate = maxCon.prepareStatement(maxUpdStmt);
            // One Oracle query and at most one update run per Maximo row, reusing the same
            // prepared statements with new parameters each time.
            while(maxResult.next()) 
            {
                String siteid = maxResult.getString("SITEID");
                String requestnum = maxResult.getString("REQUESTNUM");
                log("Oracle Query Parameter: " + requestnum);
                oraQuery.setString(1, requestnum);
                ResultSet oraResult = oraQuery.executeQuery();
                // Only the first Oracle row is used, and when none matches the Maximo reservation
                // is left unchanged.
                if(oraResult.next())
                {
                    log("Oracle record found.");
                    log("Maximo Update Parameter 1: " + oraResult.getString("requirement_date"));
                    // The date is copied as a timestamp, so any time of day held in Oracle is
                    // kept, and a null requirement_date is written as null.
                    maxUpdate.setTimestamp(1, oraResult.getTimestamp("requirement_date"));
                    log("Maximo Update Parameter 2: " + siteid);
                    maxUpdate.setString(2, siteid);
                    log("Maximo Update Parameter 3: " + requestnum);
                    maxUpdate.setString(3, requestnum);
                    maxUpdate.executeUpdate();
                    log("Maximo Update successful.");
                } else
                {
                    log("Oracle record not found.");
                }
                log("");
                // Prints one dot per processed reservation to the console as progress, apart from
                // the log file.
                System.out.print('.');
            }
            // A single commit at the end makes the run all-or-nothing on the Maximo side.
            maxCon.commit();
            log("Commit successful.");
        }
        catch(Exception e)
        {
            // Rollback and the stack trace are logged only when the log stream is open, and the
            // exception is rethrown in every case so main exits with status 1.
            if(out != null)
            {
                log("Error encountered.");
                if(maxCon != null && !maxCon.isClosed())
                {
                    log("Beginning Maximo rollback.");
                    maxCon.rollback();
                    log("Rollback successful.");
                }
                e.printStackTrace(out);
            }
            throw e;
        }
        finally
        {
            // Both connections are closed whether the run succeeded or failed, and each close is
            // logged after it happens.
            if(maxCon != null && !maxCon.isClosed())
            {
                maxCon.close();
                log("Maximo connection closed.");
            }
            if(oraCon != null && !oraCon.isClosed())
            {
                oraCon.close();
                log("Oracle Applications connection closed.");
            }
        }
        log("End SyncReserveDate");
    }

    /**
     * Turns the parsed flags into fields, rejecting any recognised flag that was given with an
     * empty value. Afterwards it applies defaults, loads the Maximo properties and works out the
     * log file location.
     */
    public void setup(HashMap params)
        throws Exception
    {
        Iterator i = params.keySet().iterator();
        while(i.hasNext())
        {
            String paramName = (String)i.next();
            String paramValue = (String)params.get(paramName);
            if(paramName.equalsIgnoreCase("-f"))
            {
                if(paramValue.equals(""))
                    throw new Exception("-f parameter was specified but no properties filename was provided.");
                propfile = paramValue;
                continue;
            }
            if(paramName.equalsIgnoreCase("-k"))
            {
                if(paramValue.equals(""))
                    throw new Exception("-k parameter was specified but no properties directory was provided.");
                propdir = paramValue;
                continue;
            }
            if(paramName.equalsIgnoreCase("-o"))
            {
                if(paramValue.equals(""))
                    throw new Exception("-o parameter was specified but no output filename was provided.");
                outfile = paramValue;
                continue;
            }
            if(paramName.equalsIgnoreCase("-d"))
            {
                if(paramValue.equals(""))
                    throw new Exception("-d parameter was specified but no directory path was provided.");
                outdir = paramValue;
                continue;
            }
            if(paramName.equalsIgnoreCase("-u"))
            {
                if(paramValue.equals(""))
                    throw new Exception("-u parameter was specified but no username was provided.");
                oraUser = paramValue;
                continue;
            }
            if(paramName.equalsIgnoreCase("-p"))
            {
                if(paramValue.equals(""))
                    throw new Exception("-p parameter was specified but no password was provided.");
                oraPassword = paramValue;
                continue;
            }
            if(paramName.equalsIgnoreCase("-a"))
            {
                if(paramValue.equals(""))
                    throw new Exception("-a parameter was specified but no database alias was provided.");
                oraUrl = paramValue;
                continue;
            }
            if(paramName.equalsIgnoreCase("-j"))
            {
                if(paramValue.equals(""))
                    throw new Exception("-j parameter was specified but no jdbc driver was provided.");
                oraDriver = paramValue;
            }
        }
        // The Oracle Applications URL is the only setting without a default, so a run without -a
        // stops here.
        if(oraUrl == null || oraUrl.trim().length() == 0)
            throw new Exception("-a parameter is required.");
        if(oraDriver == null || oraDriver.trim().length() == 0)
            oraDriver = "oracle.jdbc.driver.OracleDriver";
        if(oraUser == null || oraUser.trim().length() == 0)
            oraUser = "APPS";
        if(oraPassword == null || oraPassword.trim().length() == 0)
            oraPassword = "APPS";
        // The default file name must be set before the classpath lookup below, because that lookup
        // searches for this name.
        if(propfile == null || propfile.trim().length() == 0)
            propfile = "maximo.properties";
        if(propdir == null || propdir.trim().length() == 0)
            propdir = getMaximoRootDirectory();
        // The properties are loaded from propdir joined with propfile, and a missing or unreadable
        // file throws here, so the job stops before any log file is created.
        FileInputStream fis = new FileInputStream(propdir + File.separator + propfile);
        properties = MXProperties.loadProperties(fis, false);
        // The default log name is built from the current time when setup runs.
        if(outfile == null || outfile.trim().length() == 0)
            outfile = getScriptErrorFileName();
        // By default the log goes to a "log" folder under the classpath root, or under the working
        // directory when that root is not found.
        if(outdir == null || outdir.trim().length() == 0)
            outdir = getRootDirectory() + File.separator + "log";
    }

    /**
     * Each flag takes its value directly after the two flag characters, with no space between
     * them.
     */
    public static void printHelp()
        throws Exception
    {
        System.out.println("Usage: -k<properties file directory>");
        System.out.println("       -f<properties filename>");
        System.out.println("       -d<output directory>");
        System.out.println("       -o<output filename>");
        System.out.println("       -a<oracle apps db alias>");
        System.out.println("       -j<oracle apps jdbc driver>");
        System.out.println("       -u<oracle apps username>");
        System.out.println("       -p<oracle apps password>");
        System.out.println("       -h<help>");
        System.out.println("");
    }
}

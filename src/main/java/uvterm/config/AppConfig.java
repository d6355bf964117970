package uvterm.config;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * The settings of UVTerm: the properties of the settings file, the recent machines and FTP sites
 * kept in it, and the colour schemes and fonts of schemes.xml.
 */
public class AppConfig
{
    public static ArrayList machineProps = new ArrayList();
    public static ArrayList ftpProps = new ArrayList();
    public static ArrayList schemeProps = new ArrayList();
    public static ArrayList fontProps = new ArrayList();

    private static Properties props = new Properties();
    private static File configFile;
    private static File sessionFile;
    private static int sessionNumber;

    /** Reads the colour schemes and the font families offered by Preferences. */
    public static void readSchemes(InputStream in) throws Exception
    {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        schemeProps.clear();
        fontProps.clear();
        NodeList list = root.getElementsByTagName("scheme");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element e = (Element) list.item(i);
            ColorScheme scheme = new ColorScheme(e.getAttribute("name"), Integer.parseInt(e.getAttribute("style")));
            String keys[] = { "main", "foreground", "background", "invert", "dlgbackground" };
            for (int k = 0; k < keys.length; k++)
                scheme.setColor(keys[k], toColor(e.getAttribute(keys[k])));
            schemeProps.add(scheme);
        }
        list = root.getElementsByTagName("font");
        for (int i = 0; i < list.getLength(); i++)
            fontProps.add(((Element) list.item(i)).getAttribute("name").toUpperCase());
    }

    /** Reads the settings file (the first argument, else UVTerm.properties); a missing file leaves the defaults. */
    public static void readConfig(String[] args) throws IOException
    {
        configFile = new File(args.length > 0 ? args[0] : "UVTerm.properties");
        props = new Properties();
        machineProps.clear();
        ftpProps.clear();
        try (InputStream in = new FileInputStream(configFile))
        {
            props.load(in);
        } catch (FileNotFoundException e) {}
        for (int i = 0; props.getProperty("machine." + i) != null; i++)
        {
            String v[] = ((String) props.remove("machine." + i)).split(",", 4);
            machineProps.add(new Machine(v[0], Integer.parseInt(v[1]), v[2], Boolean.parseBoolean(v[3])));
        }
        for (int i = 0; props.getProperty("ftp." + i) != null; i++)
        {
            String v[] = ((String) props.remove("ftp." + i)).split(",", 3);
            ftpProps.add(new FTPSite(v[0], v[1], v[2]));
        }
        sessionNumber = 1;
        while (!new File("UVTerm" + sessionNumber + ".session").createNewFile())
            sessionNumber++;
        sessionFile = new File("UVTerm" + sessionNumber + ".session");
    }

    /** Writes back all properties, the recent machines and the FTP sites; their passwords are kept for this run only. */
    public static void writeConfig()
    {
        Properties out = new Properties();
        out.putAll(props);
        for (int i = 0; i < machineProps.size(); i++)
        {
            Machine m = (Machine) machineProps.get(i);
            out.setProperty("machine." + i, m.getHost() + "," + m.getPort() + "," + m.getUser() + "," + m.getAutoLogin());
        }
        for (int i = 0; i < ftpProps.size(); i++)
        {
            FTPSite f = (FTPSite) ftpProps.get(i);
            out.setProperty("ftp." + i, f.getHost() + "," + f.getUser() + ",");
        }
        try (OutputStream os = new FileOutputStream(configFile))
        {
            out.store(os, "UVTerm settings");
        } catch (IOException e)
        {
            System.out.println("Unable to write settings " + e.getMessage());
        }
    }

    public static String getProperty(String key, String defaultValue)
    {
        return props.getProperty(key, defaultValue);
    }

    public static void setProperty(String key, String value)
    {
        props.setProperty(key, value);
    }

    /** Keeps a colour as "r,g,b". */
    public static void setColor(String key, Color color)
    {
        setProperty(key, color.getRed() + "," + color.getGreen() + "," + color.getBlue());
    }

    public static Color toColor(String rgb)
    {
        String v[] = rgb.split(",");
        return new Color(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()));
    }

    /** Puts a machine first in the recent machines, each host once. */
    public static void addMachine(Machine machine)
    {
        machineProps.remove(getMachineforHost(machine.getHost()));
        machineProps.add(0, machine);
    }

    /** Puts an FTP site first in the FTP sites, each host once. */
    public static void addFTPSite(FTPSite site)
    {
        ftpProps.remove(getFTPforHost(site.getHost()));
        ftpProps.add(0, site);
    }

    public static Vector getHosts()
    {
        Vector hosts = new Vector();
        for (int i = 0; i < machineProps.size(); i++)
            hosts.add(((Machine) machineProps.get(i)).getHost());
        return hosts;
    }

    public static Vector getFTPHosts()
    {
        Vector hosts = new Vector();
        for (int i = 0; i < ftpProps.size(); i++)
            hosts.add(((FTPSite) ftpProps.get(i)).getHost());
        return hosts;
    }

    public static Machine getMachineforHost(String host)
    {
        for (int i = 0; i < machineProps.size(); i++)
            if (((Machine) machineProps.get(i)).getHost().equalsIgnoreCase(host))
                return (Machine) machineProps.get(i);
        return null;
    }

    public static FTPSite getFTPforHost(String host)
    {
        for (int i = 0; i < ftpProps.size(); i++)
            if (((FTPSite) ftpProps.get(i)).getHost().equalsIgnoreCase(host))
                return (FTPSite) ftpProps.get(i);
        return null;
    }

    /** The proxy as "host:port", empty when none is set. */
    public static String getProxyParms()
    {
        return getProperty("proxy", "");
    }

    public static void updateProxy(String proxy)
    {
        setProperty("proxy", proxy);
    }

    public static int getSessionNumber()
    {
        return sessionNumber;
    }

    public static void removeSessionFiles()
    {
        sessionFile.delete();
    }
}

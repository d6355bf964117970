// Stand-in for the maker's UNIBASE_UPDATER library (not obtainable), written from UVTerm's calls.
// Descriptor (webPath + name): <update version="1.1.0"><file>name.jar</file>...</update>
// If that version is newer, each file is fetched from webPath + file into localDir.
package UNIBASE_UPDATER.Forms;

import java.awt.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import javax.swing.*;
import javax.xml.parsers.*;
import org.w3c.dom.*;

public class UniSplash extends JWindow
{
    private final String descriptor, webPath, localDir, proxy, version;
    private final JLabel lblStatus = new JLabel("Checking for updates...", JLabel.CENTER);
    private boolean started;

    public UniSplash(Frame owner, String info, String webPath, String localDir, String proxy, String version)
    {
        super(owner);
        String[] parts = info.split("~", 3);
        descriptor = parts[2];
        this.webPath = webPath.endsWith("/") ? webPath : webPath + "/";
        this.localDir = localDir;
        this.proxy = proxy;
        this.version = version;

        JLabel lblProduct = new JLabel(parts[0], JLabel.CENTER);
        lblProduct.setFont(lblProduct.getFont().deriveFont(Font.BOLD, 20f));
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
            BorderFactory.createEmptyBorder(12, 20, 12, 20)));
        panel.add(lblProduct, BorderLayout.NORTH);
        panel.add(new JLabel(parts[1], JLabel.CENTER), BorderLayout.CENTER);
        panel.add(lblStatus, BorderLayout.SOUTH);
        getContentPane().add(panel);
        setSize(320, 130);
        setLocationRelativeTo(owner);
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
        if (b && !started)
        {
            started = true;
            new Thread(this::checkForUpdate, "UniSplash").start();
        }
    }

    void checkForUpdate()
    {
        String msg = "Update check failed";
        try { msg = check(); }
        catch (Exception e) {}
        finally
        {
            status(msg);
            try { Thread.sleep(1000); } catch (InterruptedException e) {}
            SwingUtilities.invokeLater(() -> { setVisible(false); dispose(); });
        }
    }

    private String check() throws Exception
    {
        Element root;
        try (InputStream in = open(webPath + descriptor))
        {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (IOException e) { return "Update server not reachable"; }
        String newVersion = root.getAttribute("version").trim();
        if (compareVersions(newVersion, version) <= 0)
            return "Up to date";
        status("Downloading version " + newVersion + "...");
        NodeList files = root.getElementsByTagName("file");
        try
        {
            for (int i = 0; i < files.getLength(); i++)
            {
                String name = files.item(i).getTextContent().trim();
                try (InputStream in = open(webPath + name))
                {
                    Files.copy(in, new File(localDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        catch (IOException e) { return "Update download failed"; }
        return "Updated to version " + newVersion;
    }

    private InputStream open(String url) throws IOException
    {
        Proxy p = Proxy.NO_PROXY;
        int i = proxy == null ? -1 : proxy.lastIndexOf(':');
        if (i > 0)
            p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.substring(0, i), Integer.parseInt(proxy.substring(i + 1).trim())));
        URLConnection c = new URL(url).openConnection(p);
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        return c.getInputStream();
    }

    private void status(String s)
    {
        SwingUtilities.invokeLater(() -> lblStatus.setText(s));
    }

    static int compareVersions(String a, String b)
    {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }
}

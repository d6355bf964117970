package synefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import UNIBASE_UPDATER.Forms.UniSplash;
import uvterm.config.AppConfig;
import uvterm.utils.UIUtilities;

/* The update check at start-up, Options > Proxy Settings and the About menu. */
public class UpdaterTest
{
    @Test
    public void updateCheckAtStartUpFetchesANewerVersionThroughTheProxy() throws Exception
    {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().toString().equals("http://updates.vendor.example/uvterm/settings.xml")
                    ? "<update version=\"1.0.1\"><file>uvterm-update.jar</file></update>" : "new jar").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        File settings = Fixture.settings("WebPath=http://updates.vendor.example/uvterm/\nproxy=127.0.0.1:" + http.getAddress().getPort() + "\n");
        // what main does after the licence check, up to the main window
        AppConfig.readSchemes(AppConfig.class.getResourceAsStream("schemes.xml"));
        AppConfig.readConfig(new String[] { settings.getPath() });
        assertTrue(Boolean.valueOf(AppConfig.getProperty("autoUpdate", "true")));
        UniSplash splash = new UniSplash(null, UIUtilities.productName + "~Version " + UIUtilities.getVersion()
                + "~settings.xml", AppConfig.getProperty("WebPath", UIUtilities.webPath), System.getProperty("user.dir")
                + System.getProperty("file.separator"), AppConfig.getProxyParms(), UIUtilities.getVersion());
        splash.setVisible(true);
        Fixture.waitFor("splash hides itself", () -> !splash.isVisible());
        File update = new File("uvterm-update.jar");
        assertEquals("new jar", Files.readString(update.toPath()));
        update.delete();
        http.stop(0);
    }

    @Test
    public void proxySettingsAreSavedAndCancelKeepsThem() throws Exception
    {
        File settings = Fixture.settings("screenSize=0\n");
        UVTerm term = Fixture.start(settings);
        Fixture.click(term, "Options", "Proxy Settings...");
        Window dialog = Fixture.window("Proxy Settings");
        assertEquals(UIUtilities.webPath, Fixture.find(dialog, JTextField.class, "txtServer").getText());
        Fixture.onEdt(() -> {
            Fixture.find(dialog, JTextField.class, "txtProxyHost").setText("proxy.example");
            Fixture.find(dialog, JTextField.class, "txtProxyPort").setText("3128");
            Fixture.find(dialog, JTextField.class, "txtServer").setText("http://127.0.0.1:8080/uvterm/");
            Fixture.find(dialog, JCheckBox.class, "chkAutoUpdate").setSelected(false);
            return null;
        });
        Fixture.press(dialog, "OK");
        Fixture.waitFor("saved", () -> ConfigTest.saved(settings).getProperty("proxy") != null);
        Properties p = ConfigTest.saved(settings);
        assertEquals("proxy.example:3128", p.getProperty("proxy"));
        assertEquals("http://127.0.0.1:8080/uvterm/", p.getProperty("WebPath"));
        assertEquals("false", p.getProperty("autoUpdate"));

        Fixture.click(term, "Options", "Proxy Settings...");
        Window again = Fixture.window("Proxy Settings");
        Fixture.onEdt(() -> { Fixture.find(again, JTextField.class, "txtProxyHost").setText("other"); return null; });
        Fixture.press(again, "Cancel");
        Fixture.waitFor("closed", () -> !again.isShowing());
        assertEquals("proxy.example:3128", AppConfig.getProxyParms());
        assertEquals("false", AppConfig.getProperty("autoUpdate", "true"));
    }

    @Test
    public void aboutAndNetworkSettingsDialogs() throws Exception
    {
        UVTerm term = Fixture.start(Fixture.settings("screenSize=0\n"));
        Fixture.click(term, "About", "About UVTerm");
        Window about = Fixture.window("About UVTerm");
        assertTrue(Fixture.findAll(about, JLabel.class).stream().anyMatch(l -> l.getText().equals("Version 1.0.0")));
        Fixture.press(about, "OK");
        Fixture.waitFor("about closed", () -> !about.isShowing());
        Fixture.click(term, "About", "Network Settings...");
        Window network = Fixture.window("Network Settings");
        assertTrue(Fixture.find(network, JTextArea.class, "txtNetwork").getText().contains("127.0.0.1"));
        Fixture.press(network, "Close");
        Fixture.waitFor("network closed", () -> !network.isShowing());
    }
}

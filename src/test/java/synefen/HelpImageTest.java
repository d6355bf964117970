package synefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;
import uvterm.config.AppConfig;

/* UVTerm.showHelp opens the Help dock on a page; showImageViewer and the window's closing talk to the image server. */
public class HelpImageTest
{
    @Test
    public void helpDockShowsPagesAndWalksBackAndForward() throws Exception
    {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] page = ("<html><body>Help for " + exchange.getRequestURI().getPath() + "</body></html>").getBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        UVTerm term = Fixture.start(Fixture.settings("screenSize=0\n"));
        Fixture.onEdt(() -> { term.showHelp(base + "/connect.html"); return null; });
        Window window = term;
        URLPanel panel = Fixture.find(window, URLPanel.class, null);
        assertTrue(panel.isShowing(), "the Help dock is shown");
        JEditorPane browser = Fixture.find(panel, JEditorPane.class, null);
        JTextField status = Fixture.find(panel, JTextField.class, null);
        Fixture.waitFor("first page", () -> browser.getText().contains("Help for /connect.html"));
        Fixture.waitFor("status", () -> status.getText().equals(base + "/connect.html"));
        Fixture.onEdt(() -> { term.showHelp(base + "/ftp.html"); return null; });
        Fixture.waitFor("second page", () -> browser.getText().contains("Help for /ftp.html"));
        Fixture.onEdt(() -> { browser.fireHyperlinkUpdate(new HyperlinkEvent(browser, HyperlinkEvent.EventType.ACTIVATED, new java.net.URL(base + "/tabs.html"))); return null; });
        Fixture.waitFor("clicked link", () -> browser.getText().contains("Help for /tabs.html"));
        Fixture.press(panel, "Back");
        Fixture.waitFor("back from the link", () -> browser.getText().contains("Help for /ftp.html"));
        Fixture.press(panel, "Back");
        Fixture.waitFor("back", () -> browser.getText().contains("Help for /connect.html"));
        Fixture.press(panel, "Forward");
        Fixture.waitFor("forward", () -> browser.getText().contains("Help for /ftp.html"));
        http.stop(0);
        Fixture.press(panel, "Refresh");
        Fixture.waitFor("refresh fails", () -> status.getText().startsWith("Unable to load " + base + "/ftp.html"));
    }

    @Test
    public void imageViewerShowsFilesAndClosingTheWindowClosesThem() throws Exception
    {
        Fixture.daemon(() -> { try { ImageServer.main(new String[0]); } catch (Exception e) {} });
        File settings = Fixture.settings("screenSize=0\n");
        UVTerm term = Fixture.start(settings);
        File[] images = { File.createTempFile("front", ".png"), File.createTempFile("back", ".png") };
        for (File f : images)
            ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", f);
        Fixture.waitFor("image server", () -> {
            try { term.showImageViewer(new String[] { images[0].getPath(), images[1].getPath() }); return true; }
            catch (Exception e) { return false; }
        });
        Window viewer = Fixture.window("Images - session " + AppConfig.getSessionNumber());
        assertEquals(2, Fixture.findAll(viewer, JLabel.class).size());
        assertEquals(20, Fixture.findAll(viewer, JLabel.class).get(0).getIcon().getIconWidth());

        AtomicInteger exits = Fixture.trapExit();
        try
        {
            Fixture.closeWindow(term);
            Fixture.waitFor("exit", () -> exits.get() == 1);
            Fixture.waitFor("CLOSECHECK closed the session's images", () -> !viewer.isDisplayable());
            assertTrue(settings.length() > 0, "settings saved");
            assertTrue(!new File("UVTerm" + AppConfig.getSessionNumber() + ".session").exists());
        } finally
        {
            System.setSecurityManager(null);
        }
    }
}

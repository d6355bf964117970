package synefen;

import static org.junit.jupiter.api.Assertions.*;
import static java.awt.event.KeyEvent.*;
import static java.awt.event.MouseEvent.*;
import static synefen.Fixture.*;

import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.event.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.Callable;

import javax.swing.*;

import org.junit.jupiter.api.*;

import com.jidesoft.swing.JideTabbedPane;

import appserver.AppServer;
import uvterm.config.AppConfig;
import uvterm.ui.Terminal;

public class SessionTest
{
    static final String SOCKET = "screenSize=0\nconnecttype=1\n";

    @BeforeAll
    static void startAppServer() throws Exception
    {
        daemon(() -> AppServer.main(new String[] { "4545" }));
        listening(4545);
    }

    static <T> T edt(Callable<T> c) { try { return onEdt(c); } catch (Exception e) { throw new AssertionError(e); } }

    static void waitStatus(UVTerm term, String s) throws Exception { waitFor(s, () -> edt(() -> StartupTest.status(term)).equals(s)); }

    static String screen(Terminal t)
    {
        return edt(() -> Arrays.stream((char[][]) get(Terminal.class, t, "screen")).map(r -> new String(r).stripTrailing() + "\n").reduce("", String::concat));
    }

    static void waitScreen(Terminal t, String regex) throws Exception { waitFor(regex, () -> screen(t).matches("(?s).*" + regex + ".*")); }

    static JideTabbedPane pane(UVTerm term) throws Exception { return (JideTabbedPane) get(UVTerm.class, term, "pane"); }

    static void type(Component t, String text)
    {
        edt(() -> {
            for (char c : text.toCharArray())
                for (int id : new int[] { KEY_PRESSED, KEY_TYPED, KEY_RELEASED })
                    t.dispatchEvent(new KeyEvent(t, id, 0, 0, id == KEY_TYPED ? 0 : getExtendedKeyCodeForChar(c), c));
            return null;
        });
    }

    static void mouse(Terminal t, int row, int... cols)
    {
        edt(() -> {
            int w = t.getWidth() / 80, h = t.getHeight() / 24, last = cols.length - 1;
            for (int i = 0; i <= last; i++)
                t.dispatchEvent(new MouseEvent(t, i == 0 ? MOUSE_PRESSED : i == last ? MOUSE_RELEASED : MOUSE_DRAGGED, 0,
                        i == last ? 0 : BUTTON1_DOWN_MASK, cols[i] * w + w / 2, row * h + h / 2, 1, false, i > 0 && i < last ? NOBUTTON : BUTTON1));
            return null;
        });
    }

    static void connectSocket(UVTerm term, String host, String user) throws Exception
    {
        click(term, "Connect", "Remote System...");
        var d = window("Socket Connection Parameters");
        var name = find(d, JTextField.class, "txtName");
        onEdt(() -> { find(d, JComboBox.class, "cmbHost").setSelectedItem(host); name.setText(""); return null; });
        type(name, user.substring(0, 1));
        assertTrue(find(d, JButton.class, "OK").isEnabled(), "OK follows the first key typed");
        type(name, user.substring(1));
        press(d, "OK");
    }

    static Terminal session(UVTerm term) throws Exception
    {
        var t = terminal(term);
        connectSocket(term, "localhost", "tester");
        waitScreen(t, "^Welcome TESTER\n.*\n[#$]\n");
        return t;
    }

    static void edit(UVTerm term, String item) throws Exception
    {
        var menu = term.getJMenuBar().getMenu(1);
        onEdt(() -> { menu.setSelected(false); menu.setSelected(true); return null; });
        click(term, "Edit", item);
    }

    static StringBuffer serve(int port, String greeting, String reply) throws Exception
    {
        var server = new ServerSocket(port);
        var got = new StringBuffer();
        daemon(() -> {
            try (server; var s = server.accept(); var in = s.getInputStream(); var out = s.getOutputStream())
            {
                out.write(greeting.getBytes());
                for (int b; (b = in.read()) >= 0;)
                {
                    if (b == 255) { in.read(); in.read(); continue; }
                    got.append((char) b);
                    if (b == '\n') out.write(reply.getBytes());
                }
            } catch (IOException e) {}
        });
        return got;
    }

    @Test
    public void remoteSystemTypingAndDisconnect() throws Exception
    {
        var term = start(settings(SOCKET));
        var t = session(term);
        assertEquals("Connected to localhost on port 4545", StartupTest.status(term));
        assertEquals("localhost", pane(term).getTitleAt(0));
        assertEquals("UVTerm - localhost", term.getTitle());
        type(t, "echo hello\n");
        waitScreen(t, "\nhello\n");
        click(term, "Connect", "Disconnect");
        waitStatus(term, "Disconnected");
        assertEquals("No Session", pane(term).getTitleAt(0));
    }

    @Test
    public void recentHostReconnects() throws Exception
    {
        var term = start(settings(SOCKET));
        session(term);
        click(term, "Connect", "Disconnect");
        waitStatus(term, "Disconnected");
        waitFor("recent host", () -> edt(() -> term.getJMenuBar().getMenu(0).getItemCount()) == 4);
        click(term, "Connect", "localhost");
        waitStatus(term, "Connected to localhost on port 4545");
    }

    @Test
    public void telnetAutoLoginAnswersTheLoginPrompt() throws Exception
    {
        var got = serve(23, "login: ", "Welcome tester\r\n");
        var term = start(settings("screenSize=0\nconnecttype=0\n"));
        var t = terminal(term);
        click(term, "Connect", "Remote System...");
        var d = window("Telnet Connection Parameters");
        onEdt(() -> {
            find(d, JComboBox.class, "cmbHost").setSelectedItem("localhost");
            find(d, JCheckBox.class, "AutoLogin").setSelected(true);
            return null;
        });
        assertFalse(find(d, JButton.class, "OK").isEnabled(), "AutoLogin needs a user name");
        type(find(d, JTextField.class, "txtName"), "tester");
        press(d, "OK");
        waitScreen(t, "Welcome tester\n");
        assertEquals("tester", got.toString().trim());
        assertEquals("Connected to localhost on port 23", StartupTest.status(term));
    }

    @Test
    public void copyDraggedTextAndPasteIt() throws Exception
    {
        var term = start(settings(SOCKET));
        var t = session(term);
        type(t, "echo hello\n");
        waitScreen(t, "\nhello\n");
        mouse(t, Arrays.asList(screen(t).split("\n")).indexOf("hello"), 0, 2, 4);
        edit(term, "Copy");
        var clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        assertEquals("hello", onEdt(() -> clip.getData(DataFlavor.stringFlavor)));
        clip.setContents(new StringSelection("echo pasted\n"), null);
        edit(term, "Paste");
        waitScreen(t, "\npasted\n");
    }

    @Test
    public void plusButtonAddsATabThatCloseDisconnects() throws Exception
    {
        var term = start(settings(SOCKET + "tabbing=1\n"));
        var pane = pane(term);
        onEdt(() -> { ((AbstractButton) pane.getTabLeadingComponent()).doClick(); return null; });
        assertEquals(2, pane.getTabCount());
        assertEquals("No Session", pane.getTitleAt(1));
        var second = session(term);
        onEdt(() -> { pane.getCloseAction().actionPerformed(new ActionEvent(pane, 0, "close")); return null; });
        assertFalse(second.getComms().IsConnected());
        assertEquals(1, pane.getTabCount());
        assertEquals("No Session", pane.getTitleAt(0));
    }

    static void closeAnswering(UVTerm term, String answer) throws Exception
    {
        closeWindow(term);
        press(window("Active Session"), answer);
        onEdt(() -> null);
    }

    @Test
    public void closingTheWindowAsksThenSavesAndExits() throws Exception
    {
        var file = settings(SOCKET);
        var term = start(file);
        var t = session(term);
        var sessionFile = new File("UVTerm" + AppConfig.getSessionNumber() + ".session");
        assertTrue(sessionFile.exists());
        var exits = trapExit();
        try
        {
            closeAnswering(term, "No");
            assertTrue(exits.get() == 0 && t.getComms().IsConnected() && term.isShowing());
            closeAnswering(term, "Yes");
            assertEquals(1, exits.get());
        } finally { System.setSecurityManager(null); }
        assertFalse(t.getComms().IsConnected());
        assertEquals("localhost,4545,TESTER,false", ConfigTest.saved(file).getProperty("machine.0"));
        assertFalse(sessionFile.exists());
    }

    @Test
    public void failedConnectionIsReported() throws Exception
    {
        var term = start(settings(SOCKET + "machine.0=localhost,1,tester,false\n"));
        connectSocket(term, "localhost", "tester");
        var message = window("Connection Error");
        assertTrue(((String) find(message, JOptionPane.class, null).getMessage()).startsWith("Unable to connect to localhost"));
        press(message, "OK");
        assertEquals("No Session", pane(term).getTitleAt(0));
        assertEquals("Disconnected", StartupTest.status(term));
        assertNull(get(UVTerm.class, term, "progressDialog"));
    }

    @Test
    public void vt100OutputAndTheHostClosingTheSession() throws Exception
    {
        var term = start(settings(SOCKET));
        var t = session(term);
        type(t, "printf '\\033[2J\\033[1;1HABCDEF\\033[1;3H\\033[K\\033[5;10HX\\033[7mR\\033[0mN\\033[24;1H'\n");
        waitScreen(t, "^AB\n\n\n\n {9}XRN\n");
        var row = edt(() -> ((boolean[][]) get(Terminal.class, t, "reverse"))[4]);
        assertTrue(!row[9] && row[10] && !row[11]);
        type(t, "exit\n");
        waitStatus(term, "Disconnected");
    }

    @Test
    public void localEditKeepsKeysUntilEnterAndMouseClicksAreSent() throws Exception
    {
        var got = serve(4600, "", "");
        var term = start(settings(SOCKET + "localEdit=1\nmouse=1\nmachine.0=127.0.0.1,4600,tester,false\n"));
        var t = terminal(term);
        click(term, "Connect", "127.0.0.1");
        waitStatus(term, "Connected to 127.0.0.1 on port 4600");
        mouse(t, 4, 9, 9);
        waitFor("mouse report", () -> got.toString().equals("tester\r\n\033[M *%"));
        session(term);
        type(t, "echo abcd\b");
        Thread.sleep(300);
        assertTrue(screen(t).matches("(?s).*\n[#$] echo abc\n\\s*"));
        type(t, "\n");
        waitScreen(t, "\nabc\n");
    }
}

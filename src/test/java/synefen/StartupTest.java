package synefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.swing.JideTabbedPane;

/* Start-up: the licence check stops main; behind it the main window opens; the Debug dock and the status bar. */
public class StartupTest
{
    @Test
    public void mainStopsAtTheLicenceCheck()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try { UVTerm.main(new String[0]); } finally { System.setOut(out); }
        assertTrue(buffer.toString().startsWith("Unable to load Application JIDE licence refused"), buffer.toString());
    }

    @Test
    public void mainWindowOpensBehindTheCheck() throws Exception
    {
        UVTerm term = Fixture.start(Fixture.settings(""));
        assertTrue(!Fixture.item(term, "Options", "Full Screen").isSelected(), "no screenSize: not full screen");
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < term.getJMenuBar().getMenuCount(); i++)
            menus.add(term.getJMenuBar().getMenu(i).getText());
        assertEquals(List.of("Connect", "Edit", "Options", "Utilities", "About"), menus);
        JideTabbedPane pane = (JideTabbedPane) Fixture.get(UVTerm.class, term, "pane");
        assertEquals(1, pane.getTabCount());
        assertEquals("No Session", pane.getTitleAt(0));
        assertEquals("UVTerm - Version 1.0.0", term.getTitle());
        assertEquals("Disconnected", status(term));
        assertTrue(term.isShowing());
    }

    static String status(UVTerm term) throws Exception
    {
        return ((JLabel) ((LabelStatusBarItem) Fixture.get(UVTerm.class, term, "statusLabel")).getComponent()).getText();
    }

    @Test
    public void debugDockShowsTrafficAndItsCloseButtonClearsTheOptions() throws Exception
    {
        UVTerm term = Fixture.start(Fixture.settings("screenSize=0\n"));
        DockableFrame debug = term.getDockingManager().getFrame("Debug");
        assertTrue(!debug.isShowing());
        Fixture.click(term, "Options", "Protocol");
        JideTabbedPane pane = (JideTabbedPane) Fixture.get(UVTerm.class, term, "pane");
        Fixture.waitFor("debug dock at the east", () -> debug.isShowing()
                && debug.getLocationOnScreen().x >= pane.getLocationOnScreen().x + pane.getWidth());
        term.updateDebug("ESC[2J", 1);
        term.updateDebug("key a", 0);
        String text = Fixture.find(debug, javax.swing.JTextPane.class, null).getText();
        assertTrue(text.contains(">ESC[2J") && !text.contains("key a"), text);
        Fixture.click(term, "Options", "Protocol");
        Fixture.waitFor("debug dock hidden", () -> !debug.isShowing());

        Fixture.click(term, "Options", "GUI");
        Fixture.click(term, "Options", "Socket");
        Fixture.waitFor("debug dock", debug::isShowing);
        Fixture.press(debug, "close");
        Fixture.waitFor("debug dock hidden", () -> !debug.isShowing());
        javax.swing.JMenuItem[] options = (javax.swing.JMenuItem[]) Fixture.get(UVTerm.class, term, "debugOptions");
        for (javax.swing.JMenuItem option : options)
            assertTrue(!option.isSelected(), option.getText());

        Fixture.onEdt(() -> { term.updateStatus(Fixture.terminal(term), "Connected to x on port 1"); return null; });
        assertEquals("Connected to x on port 1", status(term));
    }
}

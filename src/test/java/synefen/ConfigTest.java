package synefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import uvterm.config.AppConfig;
import uvterm.config.Machine;
import uvterm.ui.Terminal;

/* Settings, colour schemes and Preferences. */
public class ConfigTest
{
    static Properties saved(File f)
    {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(f)) { p.load(in); } catch (java.io.IOException e) { throw new AssertionError(e); }
        return p;
    }

    @Test
    public void preferencesAreSavedAndAppliedOnOkOnly() throws Exception
    {
        File file = Fixture.settings("screenSize=0\nfontSize=12\n");
        UVTerm term = Fixture.start(file);
        Terminal terminal = Fixture.terminal(term);
        int width = terminal.getPreferredSize().width;

        Fixture.click(term, "Options", "Preferences...");
        Window dialog = Fixture.window("Preferences");
        Fixture.press(dialog, "1"); // the second scheme, Green Screen
        assertEquals("Green Screen (Selected)", Fixture.find(dialog, ColorButton.class, null).getButtonCaption());
        Fixture.onEdt(() -> {
            fontSizes(dialog).setSelectedItem("20");
            Fixture.find(dialog, JCheckBox.class, "Allow Multiple Tabs").setSelected(true);
            return null;
        });
        Fixture.press(dialog, "OK");
        Fixture.waitFor("preferences saved", () -> file.length() > 0 && !dialog.isShowing());
        Thread.sleep(300);
        Properties p = saved(file);
        assertEquals("20", p.getProperty("fontSize"));
        System.out.println("PROPS " + p);
        assertEquals("1", p.getProperty("fontStyle"), "the scheme's style");
        assertEquals("0,255,0", p.getProperty("foreground"));
        assertEquals("Green Screen", p.getProperty("activeScheme"));
        assertEquals("1", p.getProperty("tabbing"));
        assertEquals(20, terminal.getFont().getSize());
        assertTrue(terminal.getPreferredSize().width > width);
        assertEquals(new java.awt.Color(0, 255, 0), terminal.getForeground());

        Fixture.click(term, "Options", "Preferences...");
        Window again = Fixture.window("Preferences");
        Fixture.onEdt(() -> { fontSizes(again).setSelectedItem("8"); return null; });
        Fixture.press(again, "Cancel");
        Fixture.waitFor("cancelled", () -> !again.isShowing());
        assertEquals("20", AppConfig.getProperty("fontSize", "12"));
        assertEquals(20, terminal.getFont().getSize());
    }

    static JComboBox<?> fontSizes(Container dialog)
    {
        for (JComboBox<?> box : Fixture.findAll(dialog, JComboBox.class))
            if ("4".equals(box.getItemAt(0)))
                return box;
        return null;
    }

    @Test
    public void socketConnectionAndFullScreenAreKeptAndFullScreenResizes() throws Exception
    {
        File file = Fixture.settings("screenSize=0\nconnecttype=1\n");
        UVTerm term = Fixture.start(file);
        int width = term.getWidth();
        Fixture.click(term, "Options", "Socket Connection");
        Fixture.click(term, "Options", "Full Screen");
        Fixture.waitFor("full screen", () -> term.getWidth() > width);
        Rectangle screen = term.getGraphicsConfiguration().getBounds();
        assertEquals((int) (screen.width * 0.92), term.getWidth(), 2);
        Fixture.click(term, "Options", "Full Screen");
        Fixture.waitFor("packed back", () -> term.getWidth() == width);
        Fixture.click(term, "Options", "Full Screen");
        Fixture.waitFor("full screen", () -> term.getWidth() > width);
        Fixture.onEdt(() -> { AppConfig.writeConfig(); return null; });

        // a second start reads what the first saved
        UVTerm second = Fixture.start(file);
        assertFalse(Fixture.item(second, "Options", "Socket Connection").isSelected());
        assertTrue(Fixture.item(second, "Options", "Full Screen").isSelected());
        Fixture.waitFor("started full screen", () -> second.getWidth() > width);
    }

    @Test
    public void settingsRules() throws Exception
    {
        File missing = new File(Fixture.settings("").getPath() + ".none");
        AppConfig.readConfig(new String[] { missing.getPath() });
        assertEquals("12", AppConfig.getProperty("fontSize", "12"), "a missing file leaves the defaults");
        assertTrue(AppConfig.machineProps.isEmpty());
        int session = AppConfig.getSessionNumber();

        AppConfig.addMachine(new Machine("alpha", 4545, "ANN", false));
        AppConfig.addMachine(new Machine("beta", 23, "bob", true));
        AppConfig.addMachine(new Machine("ALPHA", 4600, "ANN", false));
        assertEquals(List.of("ALPHA", "beta"), AppConfig.getHosts(), "most recent first, each host once");
        AppConfig.getHosts().add(0, "Please enter a host");
        assertEquals(2, AppConfig.getHosts().size(), "a new Vector each call");
        AppConfig.setColor("invert", new java.awt.Color(1, 2, 3));
        AppConfig.writeConfig();

        AppConfig.readConfig(new String[] { missing.getPath() });
        assertNotEquals(session, AppConfig.getSessionNumber(), "each instance has its own session number");
        assertEquals(4600, AppConfig.getMachineforHost("alpha").getPort());
        assertTrue(AppConfig.getMachineforHost("beta").getAutoLogin());
        assertEquals("1,2,3", AppConfig.getProperty("invert", ""));
        File sessionFile = new File("UVTerm" + AppConfig.getSessionNumber() + ".session");
        assertTrue(sessionFile.exists());
        AppConfig.removeSessionFiles();
        assertFalse(sessionFile.exists());
    }
}

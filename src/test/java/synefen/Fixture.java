package synefen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import uvterm.config.AppConfig;

/* Starts UVTerm as main does behind the licence check, and finds and drives its windows. */
public class Fixture
{
    public static UVTerm start(File settings) throws Exception
    {
        AppConfig.readSchemes(AppConfig.class.getResourceAsStream("schemes.xml"));
        AppConfig.readConfig(new String[] { settings.getPath() });
        return onEdt(() -> {
            UVTerm term = new UVTerm();
            set(UVTerm.class, null, "mainObject", term);
            Method setup = UVTerm.class.getDeclaredMethod("setupUI");
            setup.setAccessible(true);
            setup.invoke(term);
            return term;
        });
    }

    public static File settings(String text) throws Exception
    {
        File f = File.createTempFile("uvterm", ".properties");
        Files.writeString(f.toPath(), text);
        return f;
    }

    public static <T> T onEdt(Callable<T> c) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try { result.set(c.call()); } catch (Exception e) { error.set(e); }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    public static Object get(Class<?> type, Object target, String name) throws Exception
    {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    public static void set(Class<?> type, Object target, String name, Object value) throws Exception
    {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    public static void waitFor(String what, BooleanSupplier condition) throws Exception
    {
        for (int i = 0; !condition.getAsBoolean(); i++) // asked once a turn: a met condition is not run again
        {
            if (i == 200) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    public static JMenuItem item(UVTerm term, String menu, String item) throws Exception
    {
        return onEdt(() -> {
            for (int i = 0; i < term.getJMenuBar().getMenuCount(); i++)
                if (term.getJMenuBar().getMenu(i).getText().equals(menu))
                    return findItem(term.getJMenuBar().getMenu(i), item);
            return null;
        });
    }

    /* Clicked later on the EDT, as it may open a modal dialog. */
    public static void click(UVTerm term, String menu, String item) throws Exception
    {
        JMenuItem found = item(term, menu, item);
        SwingUtilities.invokeLater(() -> found.doClick());
    }

    private static JMenuItem findItem(JMenu menu, String text)
    {
        for (Component c : menu.getMenuComponents())
        {
            if (c instanceof JMenu && findItem((JMenu) c, text) != null) return findItem((JMenu) c, text);
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) return (JMenuItem) c;
        }
        return null;
    }

    public static Window window(String title) throws Exception
    {
        AtomicReference<Window> found = new AtomicReference<>();
        waitFor("window " + title, () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && title.equals(w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle()
                        : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null))
                    found.set(w);
            return found.get() != null;
        });
        return found.get();
    }

    /* The first component under c of this type whose name or button text is key (any, when key is null). */
    public static <T extends Component> T find(Container c, Class<T> type, String key)
    {
        for (T t : findAll(c, type))
            if (key == null || key.equals(t.getName()) || (t instanceof AbstractButton && key.equals(((AbstractButton) t).getText())))
                return t;
        return null;
    }

    public static void press(Container c, String button) throws Exception
    {
        onEdt(() -> { find(c, AbstractButton.class, button).doClick(); return null; });
    }

    public static uvterm.ui.Terminal terminal(UVTerm term) throws Exception
    {
        Method m = UVTerm.class.getDeclaredMethod("getTerminalComponent");
        m.setAccessible(true);
        return (uvterm.ui.Terminal) m.invoke(term);
    }

    public static <T extends Component> java.util.List<T> findAll(Container c, Class<T> type)
    {
        java.util.List<T> all = new java.util.ArrayList<>();
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child)) all.add(type.cast(child));
            if (child instanceof Container) all.addAll(findAll((Container) child, type));
        }
        return all;
    }

    /* Turns System.exit into a SecurityException and counts the calls; closeWindow's System.exit would end the test run. */
    public static java.util.concurrent.atomic.AtomicInteger trapExit()
    {
        java.util.concurrent.atomic.AtomicInteger exits = new java.util.concurrent.atomic.AtomicInteger();
        System.setSecurityManager(new SecurityManager()
        {
            public void checkPermission(java.security.Permission p) {}
            public void checkExit(int status) { exits.incrementAndGet(); throw new SecurityException("exit"); }
        });
        return exits;
    }

    public static void closeWindow(Window window)
    {
        SwingUtilities.invokeLater(() -> window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    }

    public static void daemon(Runnable r)
    {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /* Waits until a server of this machine accepts connections on port. */
    public static void listening(int port) throws Exception
    {
        waitFor("a server on port " + port, () -> {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) { return true; } catch (java.io.IOException e) { return false; }
        });
    }
}

package uvterm.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import uvterm.comms.CombinedSocketIO;
import uvterm.config.AppConfig;
import uvterm.config.Machine;
import uvterm.interfaces.IUVTermContainer;
import uvterm.utils.UIUtilities;

/*
 * A session tab: a 24 x 80 VT100 screen fed by a socket or telnet connection, sending the keys typed.
 */
public class Terminal extends JComponent
{
    private static final int ROWS = 24;
    private static final int COLS = 80;
    private static final char ESC = 27;

    private IUVTermContainer container;
    private volatile CombinedSocketIO comms; // set on a worker thread by the socket form
    private volatile boolean telnet;

    private char[][] screen = new char[ROWS][COLS];
    private boolean[][] reverse = new boolean[ROWS][COLS];
    private int curRow, curCol;
    private boolean reverseOn;
    private StringBuilder escape; // the escape sequence being read, null when none

    private Color fg, bg, invert;
    private int cellW = 8, cellH = 16, ascent = 12;

    private boolean mouse, localEdit;
    private StringBuilder lineBuffer = new StringBuilder();
    private volatile String loginUser; // set while autoLogin waits for the login prompt
    private StringBuilder loginText = new StringBuilder();

    // selection, as linear cell indices; -1 when none
    private int selStart = -1, selEnd = -1;
    private boolean dragged;

    public Terminal(Hashtable properties, IUVTermContainer container)
    {
        this.container = container;
        clearScreen();
        setFocusable(true);
        setFocusTraversalKeysEnabled(false); // Tab goes to the host
        setOpaque(true);
        setFont();
        setColors();
        setPreferences();
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e) { keyDown(e); }

            public void keyTyped(KeyEvent e) { keyChar(e); }
        });
        MouseAdapter mouser = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e) { press(e); }

            public void mouseDragged(MouseEvent e) { drag(e); }

            public void mouseReleased(MouseEvent e) { release(e); }
        };
        addMouseListener(mouser);
        addMouseMotionListener(mouser);
    }

    // Settings

    public void setFont()
    {
        int style = parse(AppConfig.getProperty("fontStyle", "0"), 0) & 3;
        int size = parse(AppConfig.getProperty("fontSize", "12"), 12);
        String name = AppConfig.getProperty("fontName", "Bitstream Vera Sans Mono");
        Font font = new Font(name, style, size);
        if (font.getFamily().equals(Font.DIALOG) && !name.equalsIgnoreCase(Font.DIALOG))
            font = new Font(Font.MONOSPACED, style, size); // not installed: keep the cells even
        super.setFont(font);
        FontMetrics fm = getFontMetrics(font);
        cellW = Math.max(1, fm.charWidth('W'));
        cellH = Math.max(1, fm.getHeight());
        ascent = fm.getAscent();
        setPreferredSize(new Dimension(COLS * cellW, ROWS * cellH));
        revalidate();
        repaint();
    }

    public void setColors()
    {
        fg = AppConfig.toColor(AppConfig.getProperty("foreground", "255,255,255"));
        bg = AppConfig.toColor(AppConfig.getProperty("background", "0,0,0"));
        invert = AppConfig.toColor(AppConfig.getProperty("invert", "255,255,255"));
        setForeground(fg);
        setBackground(bg);
        repaint();
    }

    public void setPreferences()
    {
        mouse = AppConfig.getProperty("mouse", "0").equals("1");
        localEdit = AppConfig.getProperty("localEdit", "0").equals("1");
        lineBuffer.setLength(0);
    }

    private static int parse(String value, int def)
    {
        try
        {
            return Integer.parseInt(value.trim());
        } catch (Exception e)
        {
            return def;
        }
    }

    // Sessions

    /** A socket session; port 0 means the socketPort setting. The user name is sent first. */
    public void online(String host, int port, String user)
    {
        if (port == 0)
            port = parse(AppConfig.getProperty("socketPort", "4545"), 4545);
        if (connect(new CombinedSocketIO(host, port), false, host, port, user, false))
            send(user + "\r\n");
    }

    /** A telnet session; with autoLogin the host's login prompt is answered with the user name. */
    public void online(String host, int port, String user, boolean autoLogin)
    {
        connect(new CombinedSocketIO(host, port, true), true, host, port, user, autoLogin);
    }

    private boolean connect(final CombinedSocketIO io, boolean telnet, final String host, int port, String user,
            boolean autoLogin)
    {
        if (comms != null && comms.IsConnected())
            offLine(false);
        comms = io;
        this.telnet = telnet;
        try
        {
            io.connect(container);
        } catch (IOException e)
        {
            container.closeProgressDialog();
            final String reason = e.getMessage() != null ? e.getMessage() : e.toString();
            Runnable warn = () -> JOptionPane.showMessageDialog(this, "Unable to connect to " + host + ": " + reason,
                    "Connection Error", JOptionPane.ERROR_MESSAGE);
            if (SwingUtilities.isEventDispatchThread())
                warn.run();
            else
                SwingUtilities.invokeLater(warn);
            return false;
        }
        loginText.setLength(0);
        loginUser = autoLogin ? user : null;
        AppConfig.addMachine(new Machine(host, port, user, autoLogin));
        final String status = "Connected to " + host + " on port " + port;
        onEdt(() -> {
            clearScreen();
            lineBuffer.setLength(0);
            container.openSession(this);
            container.updateStatus(this, status);
            container.updateTab(this, host);
            container.updateTitle(this, host);
            requestFocusInWindow();
            repaint();
        });
        Thread reader = new Thread(() -> read(io), "Terminal " + host);
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    public void offLine(final boolean updateDisplay)
    {
        if (comms != null)
            comms.disconnect(container);
        loginUser = null;
        onEdt(() -> {
            lineBuffer.setLength(0);
            container.closeSession(this, updateDisplay);
            container.updateStatus(this, "Disconnected");
            container.updateTitle(this, "Version " + UIUtilities.getVersion());
        });
    }

    public CombinedSocketIO getComms()
    {
        return comms;
    }

    public void closeProgressDialog()
    {
        container.closeProgressDialog();
    }

    private boolean isConnected()
    {
        return comms != null && comms.IsConnected();
    }

    // reader thread: host data goes to the screen on the EDT; the end of the stream ends the session
    private void read(final CombinedSocketIO io)
    {
        byte[] b = new byte[8192];
        try
        {
            int count;
            while ((count = io.readBytes(b)) >= 0)
            {
                final String text = new String(b, 0, count, StandardCharsets.ISO_8859_1);
                checkLogin(io, text);
                SwingUtilities.invokeLater(() -> receive(text));
            }
        } catch (IOException e) {}
        SwingUtilities.invokeLater(() -> {
            if (io == comms && io.IsConnected())
                offLine(true);
        });
    }

    private void checkLogin(CombinedSocketIO io, String text)
    {
        String user = loginUser;
        if (user == null)
            return;
        loginText.append(text);
        if (loginText.length() > 256)
            loginText.delete(0, loginText.length() - 256);
        String t = loginText.toString().toLowerCase();
        if (t.endsWith("login:") || t.endsWith("login: "))
        {
            loginUser = null;
            try
            {
                io.write(user + "\r\n", container);
            } catch (IOException e) {}
        }
    }

    private void send(String data)
    {
        if (!isConnected())
            return;
        try
        {
            comms.write(data, container);
        } catch (IOException e)
        {
            offLine(true);
        }
    }

    private String enter()
    {
        return telnet ? "\r\n" : "\r";
    }

    private void onEdt(Runnable r)
    {
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(r);
            } catch (Exception e) {}
        }
    }

    // Screen

    private void clearScreen()
    {
        erase(0, ROWS * COLS);
        curRow = 0;
        curCol = 0;
        reverseOn = false;
        escape = null;
    }

    // blanks the cells from index from up to (not including) to
    private void erase(int from, int to)
    {
        for (int i = from; i < to; i++)
        {
            screen[i / COLS][i % COLS] = ' ';
            reverse[i / COLS][i % COLS] = false;
        }
    }

    private void receive(String text)
    {
        for (int i = 0; i < text.length(); i++)
            process(text.charAt(i));
        repaint();
    }

    private void process(char ch)
    {
        if (escape != null)
        {
            escape.append(ch);
            escapeChar();
            return;
        }
        switch (ch)
        {
            case ESC: escape = new StringBuilder().append(ESC); break;
            case '\r': curCol = 0; break;
            case '\n': lineFeed(); break;
            case '\b': if (curCol > 0) curCol--; break;
            case '\t': curCol = Math.min((Math.min(curCol, COLS - 1) / 8 + 1) * 8, COLS - 1); break;
            case 7: Toolkit.getDefaultToolkit().beep(); break;
            default:
                if (ch >= 32 && (ch < 127 || ch >= 160))
                    putChar(ch);
        }
    }

    private void putChar(char ch)
    {
        if (curCol >= COLS)
        {
            curCol = 0;
            lineFeed();
        }
        screen[curRow][curCol] = ch;
        reverse[curRow][curCol] = reverseOn;
        curCol++;
    }

    private void lineFeed()
    {
        if (curRow < ROWS - 1)
        {
            curRow++;
            return;
        }
        char[] top = screen[0];
        boolean[] topReverse = reverse[0];
        System.arraycopy(screen, 1, screen, 0, ROWS - 1);
        System.arraycopy(reverse, 1, reverse, 0, ROWS - 1);
        screen[ROWS - 1] = top;
        reverse[ROWS - 1] = topReverse;
        erase((ROWS - 1) * COLS, ROWS * COLS);
    }

    // called with each byte of an escape sequence; acts once it is complete
    private void escapeChar()
    {
        int len = escape.length();
        char ch = escape.charAt(len - 1);
        char kind = escape.charAt(1);
        if (len == 2 && (kind == '[' || kind == '(' || kind == ')'))
            return;
        if (kind == '[' && len > 2 && (ch < 0x40 || ch > 0x7e) && len < 64)
            return;
        String seq = escape.toString();
        escape = null;
        container.updateDebug(CombinedSocketIO.printable(seq), 1);
        if (kind == '[' && len > 2)
            csi(seq.substring(2, len - 1), ch);
    }

    private void csi(String params, char cmd)
    {
        if (params.length() > 0 && (params.charAt(0) < '0' || params.charAt(0) > ';'))
            return; // private sequences such as ESC [ ? ... are skipped
        String p[] = params.split(";", -1);
        int n = Math.max(1, arg(p, 0, 1));
        switch (cmd)
        {
            case 'H':
            case 'f':
                curRow = clamp(arg(p, 0, 1) - 1, ROWS - 1);
                curCol = clamp(arg(p, 1, 1) - 1, COLS - 1);
                break;
            case 'A': curRow = clamp(curRow - n, ROWS - 1); break;
            case 'B': curRow = clamp(curRow + n, ROWS - 1); break;
            case 'C': curCol = clamp(curCol + n, COLS - 1); break;
            case 'D': curCol = clamp(Math.min(curCol, COLS - 1) - n, COLS - 1); break;
            case 'J':
            case 'K':
                int mode = arg(p, 0, 0);
                int here = curRow * COLS + Math.min(curCol, COLS - 1);
                int start = cmd == 'J' ? 0 : curRow * COLS;
                int end = cmd == 'J' ? ROWS * COLS : (curRow + 1) * COLS;
                if (mode == 0)
                    erase(here, end);
                else if (mode == 1)
                    erase(start, here + 1);
                else if (mode == 2)
                    erase(start, end);
                break;
            case 'm':
                for (int i = 0; i < p.length; i++)
                {
                    int v = arg(p, i, 0);
                    if (v == 7)
                        reverseOn = true;
                    else if (v == 0 || v == 27)
                        reverseOn = false;
                }
                break;
            default:
                break;
        }
    }

    private static int arg(String p[], int i, int def)
    {
        return i < p.length && p[i].length() > 0 ? parse(p[i], def) : def;
    }

    private static int clamp(int v, int max)
    {
        return Math.max(0, Math.min(v, max));
    }

    protected void paintComponent(Graphics g)
    {
        g.setColor(bg);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(getFont());
        int cursor = isConnected() ? curRow * COLS + Math.min(curCol, COLS - 1) : -1;
        int s0 = Math.min(selStart, selEnd), s1 = Math.max(selStart, selEnd);
        for (int r = 0; r < ROWS; r++)
        {
            for (int c = 0; c < COLS; c++)
            {
                int i = r * COLS + c;
                boolean inv = reverse[r][c] ^ (isCopyAvailable() && i >= s0 && i <= s1) ^ (i == cursor && hasFocus());
                int x = c * cellW, y = r * cellH;
                if (inv)
                {
                    g.setColor(invert);
                    g.fillRect(x, y, cellW, cellH);
                }
                if (screen[r][c] != ' ' && screen[r][c] != 0)
                {
                    g.setColor(inv ? bg : fg);
                    g.drawChars(screen[r], c, 1, x, y + ascent);
                }
                if (i == cursor && !hasFocus())
                {
                    g.setColor(fg);
                    g.drawRect(x, y, cellW - 1, cellH - 1);
                }
            }
        }
    }

    // Keyboard

    private void keyDown(KeyEvent e)
    {
        int code = e.getKeyCode();
        String data = null;
        if (e.isControlDown() && (code == KeyEvent.VK_C || code == KeyEvent.VK_V))
            return; // left to the Edit menu's Copy and Paste
        switch (code)
        {
            case KeyEvent.VK_ENTER:
                data = localEdit ? lineBuffer + enter() : enter();
                if (localEdit && isConnected())
                {
                    lineBuffer.setLength(0);
                    curCol = 0; // the host echoes nothing of the line: start a fresh one
                    lineFeed();
                }
                break;
            case KeyEvent.VK_BACK_SPACE:
                if (localEdit)
                {
                    if (lineBuffer.length() > 0 && isConnected())
                    {
                        lineBuffer.setLength(lineBuffer.length() - 1);
                        if (curCol > 0)
                            curCol--;
                        screen[curRow][Math.min(curCol, COLS - 1)] = ' ';
                        repaint();
                    }
                    e.consume();
                    return;
                }
                data = "\b";
                break;
            case KeyEvent.VK_TAB: data = "\t"; break;
            case KeyEvent.VK_ESCAPE: data = "" + ESC; break;
            case KeyEvent.VK_UP: data = ESC + "[A"; break;
            case KeyEvent.VK_DOWN: data = ESC + "[B"; break;
            case KeyEvent.VK_RIGHT: data = ESC + "[C"; break;
            case KeyEvent.VK_LEFT: data = ESC + "[D"; break;
            default:
                if (e.isControlDown() && !e.isAltDown() && code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z)
                    data = String.valueOf((char) (code - KeyEvent.VK_A + 1));
        }
        if (data == null)
            return;
        e.consume();
        key(data);
    }

    private void keyChar(KeyEvent e)
    {
        char ch = e.getKeyChar();
        if (ch < 32 || ch == 127 || ch == KeyEvent.CHAR_UNDEFINED || (e.isControlDown() && !e.isAltDown()))
            return; // control keys are sent by keyDown
        e.consume();
        if (localEdit)
        {
            if (!isConnected())
                return;
            container.updateDebug("KEY " + ch, 0);
            lineBuffer.append(ch);
            putChar(ch);
            repaint();
            return;
        }
        key(String.valueOf(ch));
    }

    private void key(String data)
    {
        container.updateDebug("KEY " + CombinedSocketIO.printable(data), 0);
        send(data);
    }

    // Mouse and selection

    private int cellAt(MouseEvent e)
    {
        int r = clamp(e.getY() / cellH, ROWS - 1);
        int c = clamp(e.getX() / cellW, COLS - 1);
        return r * COLS + c;
    }

    private void press(MouseEvent e)
    {
        requestFocusInWindow();
        dragged = false;
        selStart = cellAt(e);
        selEnd = -1;
    }

    private void drag(MouseEvent e)
    {
        if (selStart < 0)
            return;
        dragged = true;
        selEnd = cellAt(e);
        repaint();
    }

    private void release(MouseEvent e)
    {
        if (dragged)
        {
            selEnd = cellAt(e);
            repaint();
            return;
        }
        selStart = selEnd = -1;
        repaint();
        if (!mouse || !isConnected())
            return;
        int cell = cellAt(e);
        int button = SwingUtilities.isMiddleMouseButton(e) ? 1 : SwingUtilities.isRightMouseButton(e) ? 2 : 0;
        key(ESC + "[M" + (char) (32 + button) + (char) (32 + cell % COLS + 1) + (char) (32 + cell / COLS + 1));
    }

    public boolean isCopyAvailable()
    {
        return selStart >= 0 && selEnd >= 0;
    }

    public void copyToClipBoard()
    {
        if (!isCopyAvailable())
            return;
        int s0 = Math.min(selStart, selEnd), s1 = Math.max(selStart, selEnd);
        StringBuilder text = new StringBuilder();
        for (int r = s0 / COLS; r <= s1 / COLS; r++)
        {
            int from = r == s0 / COLS ? s0 % COLS : 0;
            int to = r == s1 / COLS ? s1 % COLS + 1 : COLS;
            String row = new String(screen[r], from, to - from).replace('\0', ' ').replaceAll(" +$", "");
            if (r > s0 / COLS)
                text.append('\n');
            text.append(row);
        }
        StringSelection selection = new StringSelection(text.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    public boolean isPasteAvailable()
    {
        if (!isConnected())
            return false;
        try
        {
            return Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
        } catch (Exception e)
        {
            return false;
        }
    }

    public void pasteFromClipBoard()
    {
        if (!isPasteAvailable())
            return;
        try
        {
            Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
            String text = (String) clip.getData(DataFlavor.stringFlavor);
            // newlines go as Enter; telnet needs "\r\n" so that the last CR is not held back
            text = text.replace("\r\n", "\n").replace("\n", enter());
            key(text);
        } catch (Exception e) {}
    }
}

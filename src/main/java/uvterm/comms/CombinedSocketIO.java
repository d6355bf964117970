package uvterm.comms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;

import uvterm.interfaces.IUVTermContainer;

/*
 * One connection to a host, over a plain socket or telnet; traffic goes to the Socket debug output.
 */
public class CombinedSocketIO
{
    private static final int CONNECT_TIMEOUT = 5000;

    private String host;
    private int port;
    private Socket socket;
    private TelnetClient telnetClient;
    private InputStream in;
    private OutputStream out;
    private IUVTermContainer debug;

    public CombinedSocketIO(String host, int port)
    {
        this(host, port, false);
    }

    public CombinedSocketIO(String host, int port, boolean telnet)
    {
        this.host = host;
        this.port = port;
        if (telnet)
            telnetClient = new TelnetClient();
    }

    public void connect(IUVTermContainer debug) throws IOException
    {
        this.debug = debug;
        if (telnetClient != null)
        {
            try
            {
                telnetClient.addOptionHandler(new TerminalTypeOptionHandler("VT100", false, false, true, false));
                telnetClient.addOptionHandler(new EchoOptionHandler(false, false, false, true));
                telnetClient.addOptionHandler(new SuppressGAOptionHandler(true, true, true, true));
            } catch (InvalidTelnetOptionException e)
            {
                throw new IOException(e);
            }
            telnetClient.setConnectTimeout(CONNECT_TIMEOUT);
            telnetClient.connect(host, port);
            in = telnetClient.getInputStream();
            out = telnetClient.getOutputStream();
        } else
        {
            socket = new Socket();
            try
            {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            } catch (IOException e)
            {
                socket.close();
                throw e;
            }
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }
        show(debug, "Connected to " + host + " on port " + port);
    }

    public synchronized void write(String data, IUVTermContainer debug) throws IOException
    {
        out.write(data.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        show(debug, "SEND " + printable(data));
    }

    /** Blocks until data arrives; the count read, or -1 at the end. */
    public int readBytes(byte[] b) throws IOException
    {
        int count = in.read(b);
        if (count > 0)
            show(debug, "RECV " + printable(new String(b, 0, count, StandardCharsets.ISO_8859_1)));
        return count;
    }

    public void disconnect(IUVTermContainer debug)
    {
        try
        {
            if (telnetClient != null && telnetClient.isConnected())
                telnetClient.disconnect();
            if (socket != null)
                socket.close();
        } catch (IOException e) {}
        show(debug, "Disconnected from " + host);
    }

    public boolean IsConnected()
    {
        if (telnetClient != null)
            return telnetClient.isConnected();
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    // Socket debug output; the container is Swing, so it gets the text on the EDT
    private static void show(final IUVTermContainer target, final String text)
    {
        if (target == null)
            return;
        if (SwingUtilities.isEventDispatchThread())
            target.updateDebug(text, 2);
        else
            SwingUtilities.invokeLater(() -> target.updateDebug(text, 2));
    }

    /** The text with ESC and other control characters made visible. */
    public static String printable(String data)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : data.toCharArray())
        {
            if (c == 27)
                sb.append("ESC");
            else if (c < 32 || c == 127)
                sb.append('<').append((int) c).append('>');
            else
                sb.append(c);
        }
        return sb.toString();
    }
}

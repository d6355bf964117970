// Stand-in for the application server that socket sessions talk to (it can't be had):
// it greets the user named on the first line and runs a shell behind a line-echoing editor.
package appserver;

import java.io.*;
import java.net.*;

public class AppServer
{
    public static void main(String[] args)
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4545;
        try (ServerSocket server = new ServerSocket())
        {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(port));
            while (true)
            {
                Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        } catch (IOException e)
        {
            System.out.println("AppServer stopped: " + e.getMessage());
        }
    }

    private static void serve(Socket client)
    {
        Process shell = null;
        try
        {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            StringBuilder line = new StringBuilder();
            int ch;
            while ((ch = in.read()) >= 0 && ch != '\r' && ch != '\n')
                line.append((char) ch);
            if (ch < 0)
                return;
            boolean skipLF = ch == '\r';
            send(out, "Welcome " + line + "\r\n");
            line.setLength(0);
            shell = new ProcessBuilder("/bin/sh", "-i").redirectErrorStream(true).start();
            InputStream fromShell = shell.getInputStream();
            new Thread(() -> pump(fromShell, client, out)).start();
            OutputStream toShell = shell.getOutputStream();
            while ((ch = in.read()) >= 0)
            {
                if (ch == '\n' && skipLF)
                {
                    skipLF = false;
                    continue;
                }
                skipLF = ch == '\r';
                if (ch == '\r' || ch == '\n')
                {
                    send(out, "\r\n");
                    toShell.write((line + "\n").getBytes("ISO-8859-1"));
                    toShell.flush();
                    line.setLength(0);
                } else if (ch == 8 || ch == 127)
                {
                    if (line.length() > 0)
                    {
                        line.setLength(line.length() - 1);
                        send(out, "\b \b");
                    }
                } else
                {
                    line.append((char) ch);
                    send(out, String.valueOf((char) ch));
                }
            }
        } catch (IOException e) {}
        finally
        {
            if (shell != null)
                shell.destroy();
            close(client);
        }
    }

    // the shell's output to the client; the connection ends with the shell
    private static void pump(InputStream in, Socket client, OutputStream out)
    {
        byte[] b = new byte[4096];
        try
        {
            int count;
            while ((count = in.read(b)) >= 0)
                send(out, new String(b, 0, count, "ISO-8859-1").replace("\n", "\r\n"));
        } catch (IOException e) {}
        close(client);
    }

    private static void send(OutputStream out, String text) throws IOException
    {
        synchronized (out)
        {
            out.write(text.getBytes("ISO-8859-1"));
            out.flush();
        }
    }

    private static void close(Socket client)
    {
        try
        {
            client.close();
        } catch (IOException e) {}
    }
}

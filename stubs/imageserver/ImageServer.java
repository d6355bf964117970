// Stand-in for the image server (imageServer.jar) that UVTerm.showImageViewer talks to on
// localhost:4546; the real one can't be had. A message "file|file!session" shows the images in
// that session's window, "CLOSECHECK!session" closes the session's window; each is answered "OK".
// Start: java -cp <UVTerm jar> imageserver.ImageServer (UVTerm's arguments "true <session>" are ignored).
package imageserver;

import java.awt.GridLayout;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ImageServer
{
    private static Map<String, JFrame> windows = new HashMap<String, JFrame>();

    public static void main(String[] args) throws Exception
    {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("localhost", 4546));
        while (true)
        {
            try (Socket s = server.accept())
            {
                byte[] b = new byte[16384];
                InputStream in = s.getInputStream();
                int count = in.read(b);
                if (count > 0)
                    handle(new String(b, 0, count, "iso-8859-1"));
                s.getOutputStream().write("OK".getBytes("iso-8859-1"));
            } catch (Exception exc)
            {
                System.out.println("Image server: " + exc.getMessage());
            }
        }
    }

    private static void handle(final String message)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (message.startsWith("CLOSECHECK!"))
                {
                    JFrame frame = windows.remove(message.split("!")[1]);
                    if (frame != null)
                        frame.dispose();
                    return;
                }
                String session = message.substring(message.lastIndexOf('!') + 1);
                String files[] = message.substring(0, message.lastIndexOf('!')).split("\\|");
                JFrame frame = windows.get(session);
                if (frame == null)
                {
                    frame = new JFrame("Images - session " + session);
                    windows.put(session, frame);
                }
                JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
                for (int i = 0; i < files.length; i++)
                    panel.add(new JLabel(files[i], new ImageIcon(files[i]), JLabel.CENTER));
                frame.setContentPane(new JScrollPane(panel));
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}

package uvterm.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamAdapter;

import uvterm.config.AppConfig;
import uvterm.config.FTPSite;
import uvterm.interfaces.IUVTermContainer;

/*
 * Product name, version and update server of UVTerm, and the FTP transfers of the Utilities menu.
 */
public class UIUtilities
{
    public static String productName = "UVTerm";
    /** The update server, the default of the WebPath setting. */
    public static String webPath = "http://www.vendor.example/uvterm/";

    public static String getVersion()
    {
        return "1.0.0";
    }

    /** Sends the local file source to the remote folder dest (the current folder when empty). */
    public static void UploadFTP(IUVTermContainer container, String host, String user, String password, String source, String dest)
    {
        transferFTP(container, true, host, user, password, source, dest);
    }

    /** Saves the remote file source under its own name in the local folder dest. */
    public static void DownloadFTP(IUVTermContainer container, String host, String user, String password, String source, String dest)
    {
        transferFTP(container, false, host, user, password, source, dest);
    }

    private static void transferFTP(final IUVTermContainer container, boolean upload, String host, String user,
            String password, String source, String dest)
    {
        String name = new File(source).getName();
        String action = upload ? "Upload" : "Download";
        String message = action + " of " + name + " completed";
        FTPClient ftp = new FTPClient();
        ftp.addProtocolCommandListener(new ProtocolCommandListener()
        {
            public void protocolCommandSent(ProtocolCommandEvent e) { container.updateDebug(e.getMessage().trim(), 1); }
            public void protocolReplyReceived(ProtocolCommandEvent e) { container.updateDebug(e.getMessage().trim(), 1); }
        });
        container.openProgressDialog(action + " " + name, true, 100);
        try
        {
            ftp.connect(host, 21);
            if (!ftp.login(user, password))
                throw new IOException("login refused");
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            String remote = upload ? (dest.equals("") ? name : dest + "/" + name) : source;
            String size = upload ? String.valueOf(new File(source).length()) : ftp.getSize(remote);
            if (size == null)
                throw new IOException("no such file " + remote);
            final long total = Long.parseLong(size);
            ftp.setCopyStreamListener(new CopyStreamAdapter()
            {
                public void bytesTransferred(long done, int bytes, long streamSize)
                {
                    container.updateProgress(new ProgressEvent(total == 0 ? 100 : (int) (done * 100 / total), name));
                }
            });
            boolean done;
            if (upload)
            {
                try (InputStream in = new FileInputStream(source)) { done = ftp.storeFile(remote, in); }
            } else
            {
                try (OutputStream out = new FileOutputStream(new File(dest, name))) { done = ftp.retrieveFile(remote, out); }
            }
            if (!done)
                throw new IOException(ftp.getReplyString().trim());
            AppConfig.addFTPSite(new FTPSite(host, user, password));
        } catch (IOException e)
        {
            message = action + " of " + name + " failed: " + e.getMessage();
        } finally
        {
            try { ftp.disconnect(); } catch (IOException e) {}
        }
        container.closeProgressDialog();
        final String result = message;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run() { JOptionPane.showMessageDialog(null, result, "FTP " + action, JOptionPane.INFORMATION_MESSAGE); }
        });
    }
}

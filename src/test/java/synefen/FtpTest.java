package synefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uvterm.config.AppConfig;

/* Utilities > Upload File and Download File against an FTP server on this machine (Debian's pyftpdlib). */
public class FtpTest
{
    static Process server;
    static File root;

    @BeforeAll
    static void startServer() throws Exception
    {
        root = Files.createTempDirectory("ftproot").toFile();
        server = new ProcessBuilder("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", "21", "-w",
                "-u", "ann", "-P", "secret", "-d", root.getPath()).inheritIO().start();
        Fixture.listening(21);
    }

    @AfterAll
    static void stopServer()
    {
        server.destroy();
    }

    /* Fills the transfer dialog as a user would, presses the button and returns the message that ends the transfer. */
    static String transfer(UVTerm term, String title, String host, String user, String password, String source, String dest, String button) throws Exception
    {
        Fixture.click(term, "Utilities", title);
        Window dialog = Fixture.window(title);
        java.util.List<JTextField> fields = Fixture.findAll(dialog, JTextField.class);
        boolean up = title.startsWith("Upload");
        Fixture.onEdt(() -> {
            Fixture.find(dialog, JComboBox.class, "cmbHost").setSelectedItem(host);
            if (user != null) Fixture.find(dialog, JTextField.class, "txtName").setText(user);
            if (password != null) Fixture.find(dialog, JTextField.class, "txtPassword").setText(password);
            fields.get(fields.size() - (up ? 2 : 1)).setText(up ? source : dest); // chosen with "..."
            return null;
        });
        SessionTest.type(fields.get(fields.size() - (up ? 1 : 2)), up ? dest : source); // typed, the last field filled
        if (button == null) Fixture.closeWindow(dialog); // the window's close control
        else Fixture.press(dialog, button);
        if (!"Begin".equals(button)) return null;
        Window message = Fixture.window(up ? "FTP Upload" : "FTP Download");
        String text = (String) Fixture.find(message, JOptionPane.class, null).getMessage();
        Fixture.press(message, "OK");
        assertNull(Fixture.get(UVTerm.class, term, "progressDialog"), "the progress dialog is closed");
        return text;
    }

    @Test
    public void uploadThenDownloadWithTheRememberedSite() throws Exception
    {
        File file = Fixture.settings("screenSize=0\n");
        UVTerm term = Fixture.start(file);
        File local = File.createTempFile("report", ".txt");
        Files.writeString(local.toPath(), "line one\nline two\n");
        Files.createDirectory(root.toPath().resolve("in"));
        String text = transfer(term, "Upload File", "localhost", "ann", "secret", local.getPath(), "in", "Begin");
        assertEquals("Upload of " + local.getName() + " completed", text);
        assertEquals("line one\nline two\n", Files.readString(root.toPath().resolve("in").resolve(local.getName())));
        assertEquals("secret", AppConfig.getFTPforHost("localhost").getPassword());
        AppConfig.writeConfig();
        assertEquals("localhost,ann,", ConfigTest.saved(file).getProperty("ftp.0"), "the password is kept for this run only");

        File target = Files.createTempDirectory("download").toFile();
        // the host list offers the remembered site and fills in its user and password
        text = transfer(term, "Download File", "localhost", null, null, "in/" + local.getName(), target.getPath(), "Begin");
        assertEquals("Download of " + local.getName() + " completed", text);
        assertEquals("line one\nline two\n", Files.readString(new File(target, local.getName()).toPath()));
    }

    @Test
    public void refusedLoginAndMissingFileAreReported() throws Exception
    {
        UVTerm term = Fixture.start(Fixture.settings("screenSize=0\n"));
        File local = File.createTempFile("report", ".txt");
        assertNull(transfer(term, "Upload File", "localhost", "ann", "secret", local.getPath(), ".", "Cancel"));
        assertNull(transfer(term, "Upload File", "localhost", "ann", "secret", local.getPath(), ".", null));
        String text = transfer(term, "Upload File", "localhost", "ann", "wrong", local.getPath(), ".", "Begin");
        assertEquals("Upload of " + local.getName() + " failed: login refused", text);
        assertNull(AppConfig.getFTPforHost("localhost"), "a failed site is not remembered");
        text = transfer(term, "Download File", "localhost", "ann", "secret", "nothere.txt", root.getPath(), "Begin");
        assertTrue(text.startsWith("Download of nothere.txt failed: no such file"), text);
        assertTrue(!new File(root, local.getName()).exists(), "Cancel and the close control sent nothing");
    }
}

package synefen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import uvterm.config.AppConfig;
import uvterm.config.FTPSite;

public class ConnectFTP extends JDialog implements KeyListener
{
    // Variable definition
    private static JPanel dlgConnectionPanel;
    private static JPanel dlgButtonPanel;
    private static JPanel dlgFilePanel;

    private static JButton butOK;

    private static JTextField txtName;
    private static JPasswordField txtPassword;
    private static JTextField txtSourcePath;
    private static JTextField txtDestPath;
    private static JTextField txtHost;
    private Vector hosts = new Vector();
    private boolean uploadFile = false;

    /**
     * Constructor - Enables Dialog for getting host name, user name, password and transfer paths
     */
    public ConnectFTP(JFrame owner, boolean upFile)
    {
        super(owner, "Download File",true);
        uploadFile = upFile;
        if (uploadFile) {this.setTitle("Upload File");}

        buildButtonPanel();
        buildConnectionPanel();
        buildFilePanel();
        try
        {
            getContentPane().setLayout( new BorderLayout());

            getContentPane().add(dlgConnectionPanel, BorderLayout.NORTH);
            getContentPane().add(dlgFilePanel, BorderLayout.CENTER);
            getContentPane().add(dlgButtonPanel, BorderLayout.SOUTH);

            pack();
            setLocationRelativeTo(owner);

            // Handle cross clicking screen
            addWindowListener(new WindowAdapter()
            {
               public void windowClosing(WindowEvent e)
               {
                 txtHost.setText("");
               }
            });
        } catch (Exception e) {JOptionPane.showMessageDialog(owner,"An exception has occured, please contact your System Admin","Error",JOptionPane.ERROR_MESSAGE);}
    }

    /**
     * Sets Jpanel Settings for the source and destination paths
     */
    private void buildFilePanel()
    {
        dlgFilePanel = new JPanel();

        dlgFilePanel.setLayout(new GridBagLayout());
        dlgFilePanel.setBorder(BorderFactory.createTitledBorder("Transfer Details"));
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;

        JLabel lbl;
        lbl = new JLabel("Source",JLabel.LEFT);
        c.weightx = 0;
        c.weighty = 0;
        c.gridx = 0;
        c.gridy = 0;
        dlgFilePanel.add(lbl,c);
        lbl = new JLabel("Destination",JLabel.LEFT);
        c.gridy = 1;
        dlgFilePanel.add(lbl,c);

        txtSourcePath = new JTextField(30);
        txtDestPath = new JTextField(30);

        if (uploadFile)
        {
            txtSourcePath.setToolTipText("Please select path of file(s) to upload");
            txtSourcePath.setEditable(false);
            c.gridx = 1;
            c.gridy = 0;
            dlgFilePanel.add(txtSourcePath,c);

            JButton filebut = new JButton("...");
            filebut.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    JFileChooser fs = new JFileChooser();
                    fs.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    fs.setAcceptAllFileFilterUsed(false);
                    fs.setMultiSelectionEnabled(false);
                    int retval = fs.showOpenDialog(((JButton)e.getSource()).getParent());
                    if (retval == JFileChooser.APPROVE_OPTION)
                    {
                        txtSourcePath.setText(fs.getSelectedFile().getAbsolutePath());
                        validateData();
                    }
                }
            });
            c.gridx = 2;
            c.ipady = 1;
            c.fill = GridBagConstraints.NONE;
            dlgFilePanel.add(filebut,c);

            txtDestPath.setToolTipText("Please enter the path to save the file to");
            txtDestPath.addKeyListener(this);
            c.gridx = 1;
            c.gridy = 1;
            c.gridwidth = 2;
            c.fill = GridBagConstraints.HORIZONTAL;
            dlgFilePanel.add(txtDestPath,c);

        } else {

            txtSourcePath.setToolTipText("Please select path of file(s) to download");
            txtSourcePath.addKeyListener(this);
            c.gridx = 1;
            c.gridy = 0;
            c.gridwidth = 2;
            dlgFilePanel.add(txtSourcePath,c);

            txtDestPath.setToolTipText("Please select the path to save the file to");
            txtDestPath.setEditable(false);
            c.gridx = 1;
            c.gridy = 1;
            c.gridwidth = 1;
            dlgFilePanel.add(txtDestPath,c);

            JButton filebut = new JButton("...");
            filebut.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    JFileChooser fs = new JFileChooser();
                    fs.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    fs.setAcceptAllFileFilterUsed(false);
                    fs.setMultiSelectionEnabled(false);
                    int retval = fs.showOpenDialog(((JButton)e.getSource()).getParent());
                    if (retval == JFileChooser.APPROVE_OPTION)
                    {
                        txtDestPath.setText(fs.getSelectedFile().getAbsolutePath());
                        validateData();
                    }
                }
            });
            c.gridx = 2;
            dlgFilePanel.add(filebut,c);

        }
    }

    /**
     * Sets Jpanel Settings for cancel and ok buttons
     */
    private void buildButtonPanel()
    {
        dlgButtonPanel = new JPanel();
        dlgButtonPanel.setLayout(new FlowLayout( FlowLayout.RIGHT));

        butOK = new JButton("Begin");
        butOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
        });
        butOK.setEnabled(false);
        dlgButtonPanel.add(butOK);
        getRootPane().setDefaultButton(butOK);
        JButton but = new JButton("Cancel");
        but.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                txtHost.setText("");
                setVisible(false);
            }
        });
        dlgButtonPanel.add(but);
    }

    /**
     * Sets Jpanel Settings for options of host, username and password.
     */
    private void buildConnectionPanel()
    {
        dlgConnectionPanel = new JPanel();

        dlgConnectionPanel.setLayout(new GridLayout(3,2));
        dlgConnectionPanel.setBorder(BorderFactory.createTitledBorder("Connection Settings"));

        // Label & Value
        JLabel lbl;
        lbl = new JLabel("Host Name",JLabel.LEFT);
        dlgConnectionPanel.add(lbl);
        hosts = AppConfig.getFTPHosts();
        hosts.add(0,"Please enter a host");
        JComboBox cmbHost = new JComboBox(hosts);
        cmbHost.setEditable(true);
        cmbHost.setToolTipText("Select the Host Name to connect to");
        cmbHost.setName("cmbHost");
        dlgConnectionPanel.add(cmbHost);
        // Add event listeners
        cmbHost.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JComboBox cb = (JComboBox) e.getSource();
                defaultInfo((String) cb.getSelectedItem());
            }
        });
        txtHost = (JTextField)cmbHost.getEditor().getEditorComponent();
        txtHost.setName("txtHost");
        txtHost.addKeyListener(this);

        lbl = new JLabel("User Name",JLabel.LEFT);
        dlgConnectionPanel.add(lbl);
        txtName = new JTextField(10);
        txtName.setFont(new Font(txtName.getFont().getFontName(), Font.BOLD, txtName.getFont().getSize()));
        txtName.setToolTipText("Enter the user name for file transfer connection");
        txtName.setName("txtName");
        dlgConnectionPanel.add(txtName);
        txtName.addKeyListener(this);

        lbl = new JLabel("Password",JLabel.LEFT);
        dlgConnectionPanel.add(lbl);
        txtPassword = new JPasswordField(10);
        txtPassword.setFont(new Font(txtName.getFont().getFontName(), Font.BOLD, txtName.getFont().getSize()));
        txtPassword.setToolTipText("Enter the password for file transfer connection");
        txtPassword.setName("txtPassword");
        dlgConnectionPanel.add(txtPassword);
        txtPassword.addKeyListener(this);
    }

    /**
     * If have username and password for this host, it inserts them into txtName and txtPassword. (defaultInfo needs host name)
     */
    public void defaultInfo(String host)
    {
        if (!host.equalsIgnoreCase(hosts.firstElement().toString()))
        {
            FTPSite objFTP = AppConfig.getFTPforHost(txtHost.getText());
            if (objFTP != null)
            {
                txtName.setText(objFTP.getUser());
                txtPassword.setText(objFTP.getPassword());
            } else {
                txtName.setText("");
                txtPassword.setText("");
            }
            validateData();
        }
    }

    // Returns Host Name
    public String getHost() { return txtHost.getText();}

    // Returns User Name
    public String getUser() {return txtName.getText().toLowerCase();}

    // Returns Password
    public String getPassword() {return String.valueOf(txtPassword.getPassword());}

    // Returns Source File(s)
    public String getSource() {return txtSourcePath.getText();}

    // Returns Destination File(s)
    public String getDest() {return txtDestPath.getText();}

    // Enables the Begin button only when all fields are filled in and the host is not the default statement.
    private void validateData()
    {
        boolean result = true;
        if (txtHost.getText().equalsIgnoreCase("")) {result = false;}
        if (txtHost.getText().equalsIgnoreCase(hosts.firstElement().toString())) {result = false;}
        if (txtName.getText().equalsIgnoreCase("")) {result = false;}
        if (String.valueOf(txtPassword.getPassword()).equalsIgnoreCase("")) {result = false;}
        if (txtSourcePath.getText().equalsIgnoreCase("")) {result = false;}
        if (txtDestPath.getText().equalsIgnoreCase("")) {result = false;}
        if (result) {txtName.setText(txtName.getText().toUpperCase());}
        butOK.setEnabled(result);
    }

    // Catches keys released, once the field holds the key's text, so the Begin button state is always updated.
    public void keyReleased(KeyEvent e)
    {
        validateData();
    }

    public void keyPressed(KeyEvent e) { }

    public void keyTyped(KeyEvent e) { }
}

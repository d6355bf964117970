package synefen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import uvterm.config.AppConfig;
import uvterm.config.Machine;

public class ConnectSocket extends JDialog implements KeyListener
{
    // Variable definition
    private static JPanel dlgMainPanel;
    private static JPanel dlgButtonPanel;

    private static JButton butOK;

    private static JTextField txtName;
    private static JTextField txtHost;
    private Vector hosts = new Vector();

    /**
     * Constructor - Enables Dialog for getting connection sockets, host name, user name
     */
    public ConnectSocket(JFrame owner)
    {
        super(owner,"Socket Connection Parameters",true);

        buildButtonPanel();
        buildMainPanel();
        try
        {
            getContentPane().setLayout( new BorderLayout());

            getContentPane().add(dlgMainPanel, BorderLayout.CENTER);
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
     * Sets Jpanel Settings for cancel and ok buttons
     */
    private void buildButtonPanel()
    {
        dlgButtonPanel = new JPanel();
        dlgButtonPanel.setLayout(new FlowLayout( FlowLayout.RIGHT));

        butOK = new JButton("OK");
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
     * Sets Jpanel Settings for options of host and username.
     */
    private void buildMainPanel()
    {
        dlgMainPanel = new JPanel();

        dlgMainPanel.setLayout(new GridLayout(2,2));
        dlgMainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        // Label & Value
        JLabel lbl;
        lbl = new JLabel("Host Name",JLabel.LEFT);
        dlgMainPanel.add(lbl);
        hosts = AppConfig.getHosts();
        hosts.add(0,"Please enter a host");
        JComboBox cmbHost = new JComboBox(hosts);
        cmbHost.setEditable(true);
        cmbHost.setToolTipText("Select the Host Name to connect to");
        cmbHost.setName("cmbHost");
        dlgMainPanel.add(cmbHost);
        // Add event handling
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
        dlgMainPanel.add(lbl);
        txtName = new JTextField(10);
        txtName.setFont(new Font(txtName.getFont().getFontName(), Font.BOLD, txtName.getFont().getSize()));
        txtName.setToolTipText("Enter the user name for the socket connection");
        txtName.setName("txtName");
        dlgMainPanel.add(txtName);
        txtName.addKeyListener(this);
    }

    /**If have username for this host, it inserts the username into txtName. (defaultInfo needs host name)**/
    public void defaultInfo(String host)
    {
        if (!host.equalsIgnoreCase(hosts.firstElement().toString()))
        {
            Machine objMachine = AppConfig.getMachineforHost(txtHost.getText());
            if (objMachine != null)
            {
                txtName.setText(objMachine.getUser());
            } else {txtName.setText("");}

            butOK.setEnabled(validateData());
        }
    }

    /**Return the entered host name**/
    public String getHost()
    {
        return txtHost.getText();
    }

    /**Return the entered username**/
    public String getUser()
    {
        return txtName.getText();
    }

    /**Checks that a valid host name and username has been entered**/
    public boolean validateData()
    {
        boolean result = true;
        if (txtHost.getText().equalsIgnoreCase("")) {result = false;}
        if (txtHost.getText().equalsIgnoreCase(hosts.firstElement().toString())) {result = false;}
        if (txtName.getText().equalsIgnoreCase("")) {result = false;}
        return result;
    }

    /**After a key is released, once the field holds its text, it Checks that a valid host name and username has been entered**/
    public void keyReleased(KeyEvent e)
    {
        butOK.setEnabled(validateData());
    }

    /**Needs to be overriden when using KeyListener**/
    public void keyPressed(KeyEvent e) {}

    /**Needs to be overriden when using KeyListener**/
    public void keyTyped(KeyEvent e) {}

}

package synefen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import uvterm.config.AppConfig;
import uvterm.config.Machine;

public class ConnectTelnet extends JDialog
{
    // Variables to be defined
    private static JPanel dlgMainPanel;
    private static JPanel dlgButtonPanel;
    private static JTextField txtHost;
    private static JTextField txtName;
    private static JCheckBox autoLogin;
    private static JButton butOK;
    private Vector hosts;

    /**Constructor to get host name and user name and auto login option**/
    public ConnectTelnet(JFrame owner)
    {
        super(owner,"Telnet Connection Parameters",true);

        buildButtonPanel(); // Builds the OK and Cancel buttons
        buildMainPanel(); // Builds the host, user name and auto login fields
        try
        {
            getContentPane().setLayout( new BorderLayout());

            getContentPane().add(dlgMainPanel, BorderLayout.CENTER);
            getContentPane().add(dlgButtonPanel, BorderLayout.SOUTH);

            pack();
            setLocationRelativeTo(owner);

            addWindowListener(new WindowAdapter() // Listens cross on window.
            {
               public void windowClosing(WindowEvent e)
               {
                 txtHost.setText("");
               }
            });

        } catch (Exception e) {JOptionPane.showMessageDialog(owner,"An exception has occured, please contact your System Admin","Error",JOptionPane.ERROR_MESSAGE);}
    }

    /**Builds the OK and Cancel buttons**/
    private void buildButtonPanel()
    {
        dlgButtonPanel = new JPanel();
        dlgButtonPanel.setLayout(new FlowLayout( FlowLayout.RIGHT));

        butOK = new JButton("OK");
        butOK.addActionListener(new ActionListener() // if user presses OK button
        {
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false); // hide the dialog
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
                txtHost.setText("");// set textBox to empty
                setVisible(false);// hide the dialog
            }
        });
        dlgButtonPanel.add(but);
    }

    /**Builds the middle dialog box. Has a combo box for the host, a user name field and an auto login option. The user name is only needed when auto login is selected. **/
    private void buildMainPanel()
    {
        dlgMainPanel = new JPanel();

        dlgMainPanel.setLayout(new GridLayout(3,2));
        dlgMainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        // Host Name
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
        cmbHost.addActionListener(new ActionListener()// when a host is chosen, its defaults are filled in
        {
            public void actionPerformed(ActionEvent e)
            {
                JComboBox cb = (JComboBox) e.getSource();
                defaultInfo((String) cb.getSelectedItem());
            }
        });
        txtHost = (JTextField)cmbHost.getEditor().getEditorComponent();
        txtHost.setName("txtHost");
        txtHost.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                butOK.setEnabled(validString());
            }
        });

        // User Name
        lbl = new JLabel("User Name",JLabel.LEFT);
        dlgMainPanel.add(lbl);
        txtName = new JTextField(10);
        txtName.setFont(new Font(txtName.getFont().getFontName(), Font.BOLD, txtName.getFont().getSize()));
        txtName.setToolTipText("Enter the user name for the socket connection");
        txtName.setName("txtName");
        txtName.setEnabled(false);
        dlgMainPanel.add(txtName);
        txtName.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                butOK.setEnabled(validString());// if valid string, then set button to enable
            }
        });

        // Auto Login
        autoLogin = new JCheckBox("AutoLogin");
        autoLogin.addItemListener(new ItemListener()// listens if anything chosen
        {
            public void itemStateChanged(ItemEvent ie)// state of item
            {
                if (autoLogin.isSelected()) {txtName.setEnabled(true);} // if autoLogin is selected, enable txtName box
                if (!autoLogin.isSelected()) {txtName.setEnabled(false);}// if not selected, disable txtName box
                butOK.setEnabled(validString());// the user name is needed only with autoLogin
            }
        });
        dlgMainPanel.add(autoLogin);
    }

    /**Checks that the text fields are not empty**/
    public boolean validString()
    {
        boolean result = true;
        if (txtHost.getText().equalsIgnoreCase("")) {result = false;}// if host is empty, then not valid
        if (txtHost.getText().equalsIgnoreCase(hosts.firstElement().toString())) {result = false;}// if selected item is first item in vector, then not valid
        if (autoLogin.isSelected() && txtName.getText().equalsIgnoreCase("")) {result = false;}// if autoLogin selected and txtName is empty, then not valid
        return result;
    }

    /**Fills in the stored user name for the chosen host**/
    public void defaultInfo(String host)
    {
        if (!host.equalsIgnoreCase(hosts.firstElement().toString()))
        {
            Machine objMachine = AppConfig.getMachineforHost(txtHost.getText());//get machine host info
            if (objMachine != null)// if host is known
            {
                txtName.setText(objMachine.getUser());// fill in user name
            } else {txtName.setText("");}// otherwise clear user name

            butOK.setEnabled(validString());// enable OK if entries are valid
        }
    }

    /**Returns host name**/
    public String getHost()
    {
        return txtHost.getText();
    }

    /**Gets username**/
    public String getUser()
    {
        return txtName.getText();
    }

    /**Is autoLogin enabled**/
    public boolean isAutoLogin()
    {
        return autoLogin.isSelected();
    }
}

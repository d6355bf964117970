// Stand-in for the maker's UNIBASE_UPDATER library (not obtainable), written from UVTerm's calls.
package UNIBASE_UPDATER.Forms;

import java.awt.*;
import javax.swing.*;

public class SettingsForm extends JDialog
{
    public static String returnString = "";
    private static String server = "";
    private static boolean autoUpdate = true;

    private final JTextField txtProxyHost = new JTextField(20);
    private final JTextField txtProxyPort = new JTextField(6);
    private final JTextField txtServer = new JTextField(30);
    private final JCheckBox chkAutoUpdate = new JCheckBox("Auto Update");

    public SettingsForm(Frame owner, String proxy, String[] servers)
    {
        super(owner, "Proxy Settings", true);
        returnString = proxy;
        server = servers[0];
        autoUpdate = Boolean.parseBoolean(servers[2]);

        int i = returnString.lastIndexOf(':');
        txtProxyHost.setText(i < 0 ? returnString : returnString.substring(0, i));
        txtProxyPort.setText(i < 0 ? "" : returnString.substring(i + 1));
        txtServer.setText(server);
        chkAutoUpdate.setSelected(autoUpdate);
        txtProxyHost.setName("txtProxyHost");
        txtProxyPort.setName("txtProxyPort");
        txtServer.setName("txtServer");
        chkAutoUpdate.setName("chkAutoUpdate");

        JButton butDefault = new JButton("Default");
        butDefault.addActionListener(e -> txtServer.setText(servers[1]));
        JPanel main = new JPanel(new GridBagLayout());
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        add(main, new JLabel("Proxy host:"), 0, 0, 1, false);
        add(main, txtProxyHost, 1, 0, 2, true);
        add(main, new JLabel("Proxy port:"), 0, 1, 1, false);
        add(main, txtProxyPort, 1, 1, 1, false);
        add(main, new JLabel("Update server:"), 0, 2, 1, false);
        add(main, txtServer, 1, 2, 1, true);
        add(main, butDefault, 2, 2, 1, false);
        add(main, chkAutoUpdate, 1, 3, 2, false);

        JButton butOK = new JButton("OK");
        butOK.addActionListener(e -> { save(); setVisible(false); });
        JButton butCancel = new JButton("Cancel");
        butCancel.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(butOK);
        buttons.add(butCancel);
        getRootPane().setDefaultButton(butOK);

        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private void save()
    {
        String host = txtProxyHost.getText().trim(), port = txtProxyPort.getText().trim();
        returnString = host.isEmpty() ? "" : host + ":" + (port.isEmpty() ? "80" : port);
        server = txtServer.getText().trim();
        autoUpdate = chkAutoUpdate.isSelected();
    }

    private static void add(JPanel p, JComponent c, int x, int y, int w, boolean fill)
    {
        p.add(c, new GridBagConstraints(x, y, w, 1, fill ? 1 : 0, 0, GridBagConstraints.WEST,
            fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    }

    public static String getServer()
    {
        return server;
    }

    public static boolean getAutoUpdate()
    {
        return autoUpdate;
    }
}

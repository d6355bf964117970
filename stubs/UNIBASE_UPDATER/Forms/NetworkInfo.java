// Stand-in for the maker's UNIBASE_UPDATER library (not obtainable), written from UVTerm's calls.
package UNIBASE_UPDATER.Forms;

import java.awt.*;
import java.net.*;
import java.util.Collections;
import javax.swing.*;

public class NetworkInfo extends JDialog
{
    public NetworkInfo(Frame owner)
    {
        super(owner, "Network Settings", true);
        JTextArea txtNetwork = new JTextArea(describe(), 16, 50);
        txtNetwork.setName("txtNetwork");
        txtNetwork.setEditable(false);
        txtNetwork.setCaretPosition(0);

        JButton butClose = new JButton("Close");
        butClose.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(butClose);
        getRootPane().setDefaultButton(butClose);

        getContentPane().add(new JScrollPane(txtNetwork), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private static String describe()
    {
        StringBuilder sb = new StringBuilder();
        try { sb.append("Host name: ").append(InetAddress.getLocalHost().getHostName()).append("\n\n"); }
        catch (Exception e) { sb.append("Host name: unknown\n\n"); }
        try
        {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                sb.append(ni.getName()).append(" (").append(ni.getDisplayName()).append(")\n");
                for (InetAddress a : Collections.list(ni.getInetAddresses()))
                    sb.append("    ").append(a.getHostAddress()).append('\n');
            }
        }
        catch (Exception e) { sb.append("Network interfaces not available\n"); }
        return sb.toString();
    }
}

// Stand-in for the maker's UNIBASE_UPDATER library (not obtainable), written from UVTerm's calls.
package UNIBASE_UPDATER.Forms;

import java.awt.*;
import javax.swing.*;

public class UniAboutDialog extends JDialog
{
    public UniAboutDialog(Frame owner, String product, String version)
    {
        super(owner, "About " + product, true);
        JLabel lblProduct = new JLabel(product, JLabel.CENTER);
        lblProduct.setFont(lblProduct.getFont().deriveFont(Font.BOLD, 18f));
        JPanel main = new JPanel(new GridLayout(0, 1, 0, 4));
        main.setBorder(BorderFactory.createEmptyBorder(16, 32, 8, 32));
        main.add(lblProduct);
        main.add(new JLabel("Version " + version, JLabel.CENTER));
        main.add(new JLabel("Java " + System.getProperty("java.version"), JLabel.CENTER));

        JButton butOK = new JButton("OK");
        butOK.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(butOK);
        getRootPane().setDefaultButton(butOK);

        getContentPane().add(main, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
    }
}

// Stand-in for JIDE's commercial jar (not on any registry), written from UVTerm's calls.
package com.jidesoft.status;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabelStatusBarItem extends JPanel {
    private JLabel label;

    public LabelStatusBarItem() {
        super(new BorderLayout());
        getComponent();
    }

    public JLabel createLabel() { return new JLabel(); }

    public JLabel getComponent() {
        if (label == null) {
            label = createLabel();
            add(label, BorderLayout.CENTER);
        }
        return label;
    }
}

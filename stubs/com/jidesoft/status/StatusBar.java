// Stand-in for JIDE's commercial jar (not on any registry), written from UVTerm's calls.
package com.jidesoft.status;

import java.awt.*;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class StatusBar extends JPanel {
    private boolean autoAddSeparator;

    public StatusBar() { super(new GridBagLayout()); }

    public void setAutoAddSeparator(boolean b) { autoAddSeparator = b; }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if (autoAddSeparator && getComponentCount() > 0)
            super.addImpl(new JSeparator(SwingConstants.VERTICAL), cell(0, GridBagConstraints.VERTICAL), -1);
        boolean flexible = "flexible".equals(constraints);
        super.addImpl(comp, cell(flexible ? 1 : 0, flexible ? GridBagConstraints.BOTH : GridBagConstraints.VERTICAL), -1);
    }

    private static GridBagConstraints cell(double weightx, int fill) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.weightx = weightx;
        c.weighty = 1;
        c.fill = fill;
        c.insets = new Insets(1, 2, 1, 2);
        return c;
    }
}

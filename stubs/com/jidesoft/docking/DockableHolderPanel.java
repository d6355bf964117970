// Stand-in for JIDE's commercial jar (not on any registry), written from UVTerm's calls.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;
import javax.swing.JPanel;

public class DockableHolderPanel extends JPanel implements DockableHolder {
    private final DockingManager manager;

    public DockableHolderPanel(Container owner) {
        super(new BorderLayout());
        manager = new DockingManager(this);
        add(manager.getWorkspace(), BorderLayout.CENTER);
    }

    public DockingManager getDockingManager() { return manager; }
}

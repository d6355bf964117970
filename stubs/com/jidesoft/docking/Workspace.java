// Stand-in for JIDE's commercial jar (not on any registry), written from UVTerm's calls.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import javax.swing.JPanel;

public class Workspace extends JPanel {
    private boolean acceptDockableFrame;

    public Workspace() { super(new BorderLayout()); }

    public void setAcceptDockableFrame(boolean b) { acceptDockableFrame = b; }
}

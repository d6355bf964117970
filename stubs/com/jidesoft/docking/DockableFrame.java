// Stand-in for JIDE's commercial jar (not on any registry), written from UVTerm's calls.
package com.jidesoft.docking;

import java.awt.*;
import java.awt.event.ActionEvent;
import javax.swing.*;

public class DockableFrame extends JPanel {
    private final String key;
    private final DockContext context = new DockContext();
    private final JLabel titleLabel = new JLabel();
    private final JPanel titleBar = new JPanel(new BorderLayout());
    private Container contentPane = new JPanel(new BorderLayout());
    private Action closeAction;
    private String tabTitle, sideTitle;
    private boolean showGripper, rearrangable, floatable, autohidable, dockable, hidable, sideDockAllowed, tabDockAllowed;
    private Component lastFocusedComponent, defaultFocusComponent;
    DockingManager manager;

    public DockableFrame(String key) { this(key, null); }

    public DockableFrame(String key, Icon icon) {
        super(new BorderLayout());
        this.key = key;
        titleLabel.setText(key);
        titleLabel.setIcon(icon);
        JButton close = new JButton("\u00d7");
        close.setName("close");
        close.addActionListener(e -> {
            if (closeAction != null) closeAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "close"));
            else if (manager != null) manager.hideFrame(key);
        });
        titleBar.add(titleLabel, BorderLayout.CENTER);
        titleBar.add(close, BorderLayout.EAST);
        add(titleBar, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
    }

    public String getKey() { return key; }
    public DockContext getContext() { return context; }
    public Container getContentPane() { return contentPane; }

    public void setContentPane(Container c) {
        remove(contentPane);
        contentPane = c;
        add(c, BorderLayout.CENTER);
        revalidate();
    }

    public String getTitle() { return titleLabel.getText(); }
    public void setTitle(String title) { titleLabel.setText(title); }
    public void setCloseAction(Action a) { closeAction = a; }

    public void setShowTitleBar(boolean b) {
        if (b) add(titleBar, BorderLayout.NORTH); else remove(titleBar);
        revalidate();
    }

    public void setTabTitle(String s) { tabTitle = s; }
    public void setSideTitle(String s) { sideTitle = s; }
    public void setShowGripper(boolean b) { showGripper = b; }
    public void setRearrangable(boolean b) { rearrangable = b; }
    public void setFloatable(boolean b) { floatable = b; }
    public void setAutohidable(boolean b) { autohidable = b; }
    public void setDockable(boolean b) { dockable = b; }
    public void setHidable(boolean b) { hidable = b; }
    public void setSideDockAllowed(boolean b) { sideDockAllowed = b; }
    public void setTabDockAllowed(boolean b) { tabDockAllowed = b; }
    public void setLastFocusedComponent(Component c) { lastFocusedComponent = c; }
    public void setDefaultFocusComponent(Component c) { defaultFocusComponent = c; }
}

// Stand-in for JIDE's commercial jar (not on any registry), written from UVTerm's calls.
package com.jidesoft.docking;

import java.awt.*;
import java.util.*;
import java.util.List;
import javax.swing.JPanel;

public class DockingManager {
    private static final int[] SIDES = {DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH,
        DockContext.DOCK_SIDE_EAST, DockContext.DOCK_SIDE_WEST};
    private static final String[] PLACES = {BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST, BorderLayout.WEST};
    private final JPanel holder;
    private final Workspace workspace = new Workspace();
    private final List<DockableFrame> frames = new ArrayList<>();
    private final Set<String> shown = new HashSet<>();
    private boolean heavyweight, resizable = true;
    private String profileKey;
    private int outlineMode, initSplitPriority;

    DockingManager(JPanel holder) { this.holder = holder; }

    public Workspace getWorkspace() { return workspace; }

    public void addFrame(DockableFrame frame) {
        frames.add(frame);
        frame.manager = this;
    }

    public DockableFrame getFrame(String key) {
        for (DockableFrame f : frames) if (f.getKey().equals(key)) return f;
        return null;
    }

    public void showFrame(String key) { if (getFrame(key) != null && shown.add(key)) relayout(); }

    public void hideFrame(String key) { if (shown.remove(key)) relayout(); }

    public void loadLayoutData() {
        shown.clear();
        for (DockableFrame f : frames)
            if (f.getContext().getInitMode() != DockContext.STATE_HIDDEN) shown.add(f.getKey());
        relayout();
    }

    private void relayout() {
        for (Component c : holder.getComponents())
            if (c != workspace) { ((Container) c).removeAll(); holder.remove(c); }
        List<DockableFrame> ordered = new ArrayList<>(frames);
        ordered.sort(Comparator.comparingInt(f -> f.getContext().getInitIndex()));
        for (int i = 0; i < SIDES.length; i++) {
            JPanel box = new JPanel(i < 2 ? new GridLayout(1, 0) : new GridLayout(0, 1));
            for (DockableFrame f : ordered) {
                int side = f.getContext().getInitSide();
                boolean here = side == SIDES[i] || (i == 2 && side != SIDES[0] && side != SIDES[1] && side != SIDES[3]);
                if (here && shown.contains(f.getKey())) box.add(f);
            }
            if (box.getComponentCount() > 0) holder.add(box, PLACES[i]);
        }
        holder.revalidate();
        holder.repaint();
    }

    public void setHeavyweightComponentEnabled(boolean b) { heavyweight = b; }
    public void setProfileKey(String key) { profileKey = key; }
    public void setResizable(boolean b) { resizable = b; }
    public void setOutlineMode(int mode) { outlineMode = mode; }
    public void setInitSplitPriority(int priority) { initSplitPriority = priority; }
}

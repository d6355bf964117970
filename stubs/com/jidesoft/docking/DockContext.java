// Stand-in for JIDE's commercial jar (not on any registry), written from UVTerm's calls.
package com.jidesoft.docking;

public class DockContext {
    public static final int STATE_HIDDEN = 0;
    public static final int DOCK_SIDE_NORTH = 1, DOCK_SIDE_SOUTH = 2, DOCK_SIDE_EAST = 4, DOCK_SIDE_WEST = 8;
    private int initMode, initSide, initIndex;

    public int getInitMode() { return initMode; }
    public void setInitMode(int mode) { initMode = mode; }
    public int getInitSide() { return initSide; }
    public void setInitSide(int side) { initSide = side; }
    public int getInitIndex() { return initIndex; }
    public void setInitIndex(int index) { initIndex = index; }
}

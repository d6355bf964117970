// Stand-in for JIDE's commercial jar (not on any registry), written from UVTerm's calls.
package com.jidesoft.docking;

public interface DockableHolder {
    DockingManager getDockingManager();
}

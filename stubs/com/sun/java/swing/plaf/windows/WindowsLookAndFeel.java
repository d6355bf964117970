// Stand-in for the JDK's Windows look and feel, which JDKs off Windows lack: jide-oss's
// StyledLabel (UVTerm's status bar) tests for it on every paint and fails when the class is missing.
package com.sun.java.swing.plaf.windows;

public class WindowsLookAndFeel extends javax.swing.plaf.metal.MetalLookAndFeel
{
    public static boolean isMnemonicHidden()
    {
        return true;
    }
}

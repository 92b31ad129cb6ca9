// Stand-in for the JDK's Windows look and feel, which only the JDK's Windows builds ship. The
// program calls setMnemonicHidden, after checking that this look and feel is in use, which
// never happens on other platforms; and it asks UIManager to install it by name, which this
// stand-in refuses as the real one does on other platforms (UnsupportedLookAndFeelException).
package com.sun.java.swing.plaf.windows;

public class WindowsLookAndFeel extends javax.swing.plaf.basic.BasicLookAndFeel {
    public static void setMnemonicHidden(boolean hide) {
    }

    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }

    public String getDescription() {
        return "The Windows look and feel";
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    public boolean isSupportedLookAndFeel() {
        return false;
    }
}

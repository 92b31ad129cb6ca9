// Stand-in for the JDK's Windows look and feel, which only the JDK's Windows builds ship. The
// program only calls setMnemonicHidden, after checking that this look and feel is in use, which
// never happens on other platforms.
package com.sun.java.swing.plaf.windows;

public class WindowsLookAndFeel {
    public static void setMnemonicHidden(boolean hide) {
    }
}

// Stand-in for the JDK's Windows look-and-feel button UI, which only the JDK's Windows builds
// ship: on other platforms the program's Windows-only subclass (PushButtonPeer.HGWindowsButtonUI)
// compiles against this plain basic UI and is never chosen, since the Windows look and feel is absent.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicButtonUI;

public class WindowsButtonUI extends BasicButtonUI {
}

// Stand-in for the JDK's Windows look-and-feel menu UI WindowsMenuUI, which only the JDK's Windows builds
// ship: on other platforms the program's Windows-only subclasses (com.mathworks.hg.peer.types)
// compile against this plain basic UI and are never chosen, since the Windows look and feel is absent.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicMenuUI;

public class WindowsMenuUI extends BasicMenuUI {
}

// Stand-in for the JDK's Windows look-and-feel split pane UI, which only the JDK's Windows builds
// ship: MJStartup names it as the split pane UI of its Motif setup, so on other platforms split
// panes get this plain basic UI.
package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class WindowsSplitPaneUI extends BasicSplitPaneUI {
    public static ComponentUI createUI(JComponent c) {
        return new WindowsSplitPaneUI();
    }
}

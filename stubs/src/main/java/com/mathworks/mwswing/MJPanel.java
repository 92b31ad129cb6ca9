// Stands in for the host's Swing widget kit class com.mathworks.mwswing.MJPanel (copies sit in
// 005_mathworks/008_mathworks, which are not built here): a plain JPanel.
package com.mathworks.mwswing;

import javax.swing.JPanel;

public class MJPanel extends JPanel {

    public MJPanel() {
        super();
    }

    public MJPanel(java.awt.LayoutManager layout) {
        super(layout);
    }
}

package com.mathworks.mwswing;

import javax.swing.JLayeredPane;

/**
 * The layered pane of this toolkit.
 */
public class MJLayeredPane extends JLayeredPane {
    public MJLayeredPane() {
        super();
    }
}

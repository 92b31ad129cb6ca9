package com.mathworks.hg.peer.ui.borders;

import javax.swing.border.Border;

/**
 * A panel's titled border around one of the borders with thickness.
 */
public class TitledBorder extends javax.swing.border.TitledBorder {
    public TitledBorder(Border border) {
        super(border);
    }
}

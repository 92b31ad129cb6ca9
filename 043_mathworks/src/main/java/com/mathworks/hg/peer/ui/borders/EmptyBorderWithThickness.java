package com.mathworks.hg.peer.ui.borders;

import javax.swing.border.EmptyBorder;

/**
 * This class exists just to make the base EmptyBorder implement the
 * BorderWithThickness interface.
 */
public class EmptyBorderWithThickness extends EmptyBorder implements BorderWithThickness {

    public EmptyBorderWithThickness() {
        super(0, 0, 0, 0);
    }

    /**
     * Always 0, matching the zero insets set in the constructor.
     */
    public int getThickness() {
        return 0;
    }
}

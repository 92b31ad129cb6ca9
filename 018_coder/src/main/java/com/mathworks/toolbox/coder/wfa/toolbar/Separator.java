package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;

/**
 * An empty area used to separate segments in the toolbar.
 */
public class Separator extends MJPanel {

    /* -- Constructor --------------------------------------------------- */

    /**
     * Creates a new {@code Separator}.
     */
    public Separator() {
        // The separator is non-opaque so the toolbar background shows through the gap.
        setOpaque(false);
    }

    /* -- Public methods ------------------------------------------------ */

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize() {
        // The preferred size is zero wide and 6 pixels tall.
        return new Dimension(0, 6);
    }
}

package com.mathworks.toolstrip.accessories;

import java.awt.Dimension;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The separator between groups of tools on the quick access bar.
 */
public class QuickAccessSeparator extends JSeparator {
    public QuickAccessSeparator() {
        super(SwingConstants.VERTICAL);
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(getPreferredSize().width, super.getMaximumSize().height);
    }
}

package com.mathworks.toolstrip.components;

import javax.swing.JSpinner;
import org.jetbrains.annotations.NotNull;

/**
 * A toolstrip spinner: one row, at its preferred width.
 */
public class TSSpinner extends JSpinner implements TSComponent {
    @Override
    @NotNull
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int rowHeight) {
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent component) {
        return false;
    }
}

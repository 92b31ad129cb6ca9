package com.mathworks.toolstrip.components;

import com.mathworks.mwswing.MJLabel;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;

/**
 * A toolstrip label: one row, at its preferred width.
 */
public class TSLabel extends MJLabel implements TSComponent {
    public TSLabel() {
    }

    public TSLabel(String text) {
        super(text);
    }

    public TSLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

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
        return component instanceof TSLabel;
    }
}

package com.mathworks.toolstrip.components;

import javax.swing.JTextArea;
import org.jetbrains.annotations.NotNull;

/**
 * A toolstrip text area: one row, at its preferred width.
 */
public class TSTextArea extends JTextArea implements TSComponent {
    public TSTextArea() {
    }

    public TSTextArea(String text) {
        super(text);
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
        return component instanceof TSComboBox || component instanceof TSTextField;
    }
}

package com.mathworks.toolstrip.components;

import javax.swing.JFormattedTextField;
import org.jetbrains.annotations.NotNull;

/**
 * A toolstrip formatted text field: one row, at its preferred width.
 */
public class TSFormattedTextField extends JFormattedTextField implements TSComponent {
    public TSFormattedTextField() {
    }

    public TSFormattedTextField(String text) {
        setText(text);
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

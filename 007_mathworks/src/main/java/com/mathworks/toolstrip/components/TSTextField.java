package com.mathworks.toolstrip.components;

import com.mathworks.mwswing.MJTextField;
import org.jetbrains.annotations.NotNull;

/**
 * A toolstrip text field: one row, at its preferred width.
 */
public class TSTextField extends MJTextField implements TSComponent {
    public TSTextField() {
    }

    public TSTextField(String text) {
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

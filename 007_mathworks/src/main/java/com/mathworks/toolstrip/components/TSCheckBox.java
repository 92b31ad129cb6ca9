package com.mathworks.toolstrip.components;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import org.jetbrains.annotations.NotNull;

/**
 * A toolstrip CheckBox control: one row, label beside the box.
 */
public class TSCheckBox extends JCheckBox implements TSComponent {
    public TSCheckBox() {
    }

    public TSCheckBox(Action action) {
        super(action);
    }

    public TSCheckBox(String text) {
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
        return component instanceof AbstractButton;
    }
}

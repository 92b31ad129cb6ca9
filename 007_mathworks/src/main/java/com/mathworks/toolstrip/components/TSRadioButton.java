package com.mathworks.toolstrip.components;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JRadioButton;
import org.jetbrains.annotations.NotNull;

/**
 * A toolstrip RadioButton control: one row, label beside the box.
 */
public class TSRadioButton extends JRadioButton implements TSComponent {
    public TSRadioButton() {
    }

    public TSRadioButton(Action action) {
        super(action);
    }

    public TSRadioButton(String text) {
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

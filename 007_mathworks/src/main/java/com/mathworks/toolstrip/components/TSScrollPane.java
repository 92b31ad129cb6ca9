package com.mathworks.toolstrip.components;

import com.mathworks.mwswing.MJScrollPane;
import java.awt.Component;
import org.jetbrains.annotations.NotNull;

/**
 * A toolstrip scroll pane; a column stretches it over its rows unless its size is set.
 */
public class TSScrollPane extends MJScrollPane implements TSComponent {
    public TSScrollPane(Component view) {
        super(view);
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
        return false;
    }
}

package com.mathworks.toolstrip.components;

import com.mathworks.mwswing.MJPanel;
import java.awt.LayoutManager;
import org.jetbrains.annotations.NotNull;

/**
 * A transparent toolstrip container; laid out in a row at its preferred width.
 */
public class TSPanel extends MJPanel implements TSComponent {
    public TSPanel() {
        setOpaque(false);
    }

    public TSPanel(LayoutManager layout) {
        super(layout);
        setOpaque(false);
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

package com.mathworks.toolstrip.components;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import java.awt.Dimension;
import java.awt.LayoutManager;
import org.jetbrains.annotations.NotNull;

/**
 * A transparent toolstrip container. With a layout manager it takes the manager's size; without
 * one (a control that places its own parts) it is as wide as getPreferredWidth gives for its
 * layout mode, and as high as the toolstrip content.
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
        return getLayout() == null ? 0 : getPreferredSize().width;
    }

    @Override
    public Dimension getPreferredSize() {
        if (getLayout() != null || isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        LayoutMode mode = LAFUtil.getLayoutMode((javax.swing.JComponent) this);
        int height = ToolstripSize.CONTENT_HEIGHT.get();
        return new Dimension(getPreferredWidth(mode == null ? LayoutMode.HORIZONTAL_LAYOUT : mode, height), height);
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent component) {
        return false;
    }
}

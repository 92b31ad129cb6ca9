package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.mwswing.MJPanel;

import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

/**
 * This class gathers together all of the constraints of the panels in a single
 * column.  It allows one to set all of the panels to be the same width.
 *
 */
public class ColumnLayoutConstraints {
    // Constraints
    private final List<MJPanel> fPanels = new ArrayList<MJPanel>();
    /**
     * A null width means it is derived from the registered panels. A value set through a setter
     * overrides that for every panel.
     */
    private Integer fMinWidth;
    private Integer fMaxWidth;
    private Integer fPrefWidth;

    /**
     * Create a panel whose preferred size takes the max preferred column width
     * into account.
     *
     * @return panel
     */
    public MJPanel createPanel() {
        // Only the width is replaced, so each panel keeps the height its own layout gives it.
        final MJPanel panel = new MJPanel() {
            @Override
            public Dimension getMaximumSize() {
                Dimension maxDim = super.getMaximumSize();
                maxDim.width = getMaxWidth();
                return maxDim;
            }
            @Override
            public Dimension getMinimumSize() {
                Dimension minDim = super.getMinimumSize();
                minDim.width = getMinWidth();
                return minDim;
            }
            @Override
            public Dimension getPreferredSize() {
                Dimension prefDim = super.getPreferredSize();
                prefDim.width = getPrefWidth();
                return prefDim;
            }
        };
        // Registering the panel makes its layout count toward the shared widths.
        fPanels.add(panel);
        return panel;
    }

    /**
     * Set the minimum width of all components in the column.
     *
     * @param minWidth pixels
     */
    public void setMinWidth(int minWidth) {
        fMinWidth = minWidth;
    }

    /**
     * Set the preferred width of all components in the column.
     *
     * @param prefWidth pixels
     */
    public void setPrefWidth(int prefWidth) {
        fPrefWidth = prefWidth;
    }

    /**
     * Set the maximum width of all components in the column.
     *
     * @param maxWidth pixels
     */
    public void setMaxWidth(int maxWidth) {
        fMaxWidth = maxWidth;
    }

    //
    // Internal
    //

    /**
     * @return minimum width in pixels
     */
    private int getMinWidth() {
        if (fMinWidth != null) {
            return fMinWidth;
        }
        // The widths are read from layout managers, not from the panels' own overridden size
        // getters, which would call back into here. The widest minimum wins, and no panels gives
        // 0.
        int minWidth = 0;
        for (MJPanel panel : fPanels) {
            minWidth = Math.max(minWidth, 
                                panel.getLayout().minimumLayoutSize(panel).width);
        }
        return minWidth;
    }

    /**
     * @return maximum width in pixels
     */
    private int getMaxWidth() {
        if (fMaxWidth != null) {
            return fMaxWidth;
        }
        // 32767 is Short.MAX_VALUE, the usual Swing value for an unbounded maximum. The narrowest
        // maximum wins, and no panels gives 32767.
        int maxWidth = 32767;
        for (MJPanel panel : fPanels) {
            // Every panel's layout must be a LayoutManager2, or this cast throws
            // ClassCastException.
            final LayoutManager2 layout = (LayoutManager2) panel.getLayout();
            maxWidth = Math.min(maxWidth, layout.maximumLayoutSize(panel).width);
        }
        return maxWidth;
    }

    /**
     * @return preferred width in pixels
     */
    private int getPrefWidth() {
        if (fPrefWidth != null) {
            return fPrefWidth;
        }
        // The widest preferred width wins, so every panel in the column lines up with the widest.
        // No panels gives 0.
        int prefWidth = 0;
        for (MJPanel panel : fPanels) {
            prefWidth = Math.max(prefWidth, 
                                 panel.getLayout().preferredLayoutSize(panel).width);
        }
        return prefWidth;
    }
}

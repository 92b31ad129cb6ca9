package com.mathworks.toolbox.distcomp.ui.panel;

/**
 * StyleGuidePanel is the plain AbstractStyleGuidePanel: labels in the first column, components in
 * the second, the panel's margins on all four sides and the usual spacing between lines.
 * Subclasses override a default where a panel needs other margins.
 */
public class StyleGuidePanel extends AbstractStyleGuidePanel {

    private static final long serialVersionUID = 1L;

    private static final int MARGIN = 10;

    private static final int LINE_SPACING = 5;

    protected int getLabelColumn() {
        return 0;
    }

    protected int getComponentColumn() {
        return 1;
    }

    protected int getLeftInset() {
        return MARGIN;
    }

    protected int getRightInset() {
        return MARGIN;
    }

    protected int getTopInset() {
        return MARGIN;
    }

    protected int getBottomInset() {
        return MARGIN;
    }

    protected int getVerticalComponentSpacing() {
        return LINE_SPACING;
    }
}

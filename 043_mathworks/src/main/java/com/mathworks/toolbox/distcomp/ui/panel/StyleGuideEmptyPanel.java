package com.mathworks.toolbox.distcomp.ui.panel;

/**
 * A style guide panel with no margin of its own, for a panel that sits inside another: its lines
 * follow each other with the usual spacing.
 */
public class StyleGuideEmptyPanel extends AbstractStyleGuidePanel {
    private static final long serialVersionUID = 1L;

    private static final int LINE_SPACING = 5;

    protected int getLabelColumn() {
        return 0;
    }

    protected int getComponentColumn() {
        return 1;
    }

    protected int getLeftInset() {
        return NO_INSET;
    }

    protected int getRightInset() {
        return NO_INSET;
    }

    protected int getTopInset() {
        return NO_INSET;
    }

    protected int getBottomInset() {
        return NO_INSET;
    }

    protected int getVerticalComponentSpacing() {
        return LINE_SPACING;
    }
}

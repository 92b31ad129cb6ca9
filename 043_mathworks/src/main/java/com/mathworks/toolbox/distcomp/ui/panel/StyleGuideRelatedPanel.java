package com.mathworks.toolbox.distcomp.ui.panel;

/**
 * A style guide panel for components that belong together: no margin of its own and the close
 * spacing of related lines.
 */
public class StyleGuideRelatedPanel extends AbstractStyleGuidePanel {
    private static final long serialVersionUID = 1L;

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
        return HORZDIST_LABEL_COMPONENT;
    }
}

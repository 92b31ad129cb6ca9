package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

/**
 * A two-column style guide panel with no margins, for panels nested in another panel.
 */
public class TMNoMarginPanel extends TMAbstractStyleGuideJPanel {

    public TMNoMarginPanel() {
        super(null);
    }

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
        return NO_INSET;
    }
}

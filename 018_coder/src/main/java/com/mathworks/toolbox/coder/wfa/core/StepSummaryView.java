package com.mathworks.toolbox.coder.wfa.core;

import javax.swing.JComponent;

/**
 * Single overview item representing a particular step in the sequential overview panel.
 */
public interface StepSummaryView {

    /**
     * Shared constant so all implementations use the same "Step" property name.
     */
    String STEP_PROPERTY = "Step";

    /**
     * @return The summary view item component.
     */
    JComponent getComponent();

    void setEnabled(boolean enabled);
}

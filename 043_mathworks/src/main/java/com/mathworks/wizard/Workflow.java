package com.mathworks.wizard;

import com.mathworks.wizard.ui.panels.PanelStepBuilder;

/**
 * The steps of one run of the wizard, built from the panel steps; it may end in a branch, a
 * further workflow that is built when it is reached.
 */
public interface Workflow {

    void construct(Wizard wizard, PanelStepBuilder stepBuilder);

    boolean hasBranch();

    Workflow getBranch();
}

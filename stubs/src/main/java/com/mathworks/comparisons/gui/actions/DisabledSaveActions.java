/*
 * Stand-in for the host comparison tool's save actions of a report that cannot save
 * (com.mathworks.comparisons.gui.actions.DisabledSaveActions): both actions stay disabled.
 */
package com.mathworks.comparisons.gui.actions;

import com.mathworks.comparisons.report.DisabledAction;

import javax.swing.Action;

public class DisabledSaveActions implements SaveActions {
    private final Action fSave = new DisabledAction();
    private final Action fSaveAs = new DisabledAction();

    @Override
    public Action getSaveAction() {
        return fSave;
    }

    @Override
    public Action getSaveAsAction() {
        return fSaveAs;
    }

    @Override
    public void setActionEnabledState(boolean enabled) {
    }
}

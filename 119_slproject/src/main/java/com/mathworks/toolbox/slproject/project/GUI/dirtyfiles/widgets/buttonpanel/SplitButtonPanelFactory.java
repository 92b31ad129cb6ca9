/*
 * Lets a dialog build its button panel for a parent component and register listeners for when the
 * dialog closes.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.buttonpanel;

import com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.DialogInteractionModel;

import javax.swing.JComponent;

public interface SplitButtonPanelFactory {
    void addListener(DialogInteractionModel.DialogCloseListener dialogCloseListener);

    AbstractSplitButtonPanel create(JComponent parent);
}

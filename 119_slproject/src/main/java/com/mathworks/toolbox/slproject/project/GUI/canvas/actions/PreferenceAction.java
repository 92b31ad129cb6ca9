/*
 * A Swing action, labelled from the project resource strings, that opens the project preferences
 * dialog for the view context it was built with.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ProjectPreferencesDialog;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;

public class PreferenceAction extends MJAbstractAction
{
    /**
     * Passed to each preferences dialog this action opens; fixed at construction.
     */
    private final ViewContext fViewContext;

    public PreferenceAction(ViewContext viewContext)
    {
        super(SlProjectResources.getString("Tool.projectPreferences.Label"));
        fViewContext = viewContext;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {

        // Show project preferences
        final ProjectPreferencesDialog preferencesDialog = new ProjectPreferencesDialog(fViewContext);
        // Each invocation builds a new dialog, so nothing from an earlier dialog is reused.
        preferencesDialog.setVisible(true);
    }
}

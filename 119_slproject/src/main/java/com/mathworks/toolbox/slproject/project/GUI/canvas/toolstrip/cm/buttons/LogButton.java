/*
 * Opens a revision log dialog for the project's root folder using the project's CM adapter. The
 * interactor, root folder and adapter are all captured once in the constructor, and run works only
 * with those captured values. While the dialog is being prepared, the interactor's progress
 * indicator shows a listing-revisions message, which is cleared afterwards.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.resources.CMResources;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.ui.dialog.revisions.RevisionLogDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.CmTsButtonGenerator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.EnabledCondition;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import javax.swing.Icon;

public class LogButton extends CmTsButtonGenerator
{
    public static String ID = "ui.button.cm.log";

    private final ApplicationInteractor fApplicationInteractor;
    private final File fProjectRoot;
    private final InternalCMAdapter fCMAdapter;

    public LogButton(ViewContext aContext, EnabledCondition aEnabledCondition, ProjectControlSet aProjectControlSet)
    {
        super(aContext, aEnabledCondition);
        fApplicationInteractor = aProjectControlSet.getInteractor();
        fProjectRoot = aProjectControlSet.getProjectManager().getProjectRoot();
        fCMAdapter = aProjectControlSet.getProjectCMStatusCache().getAdapter();

        // The feature check happens only here, so the adapter's capabilities are read once per
        // button instance.
        if (!fCMAdapter.isFeatureSupported(AdapterSupportedFeature.FOLDERS_VERSIONED))
        {
            invalidate(); // Unavailable when the adapter does not version folders.
        }
    }

    @Override
    protected String getToolTip()
    {
        return SlProjectResources.getString("ui.button.cm.log.tooltip");
    }

    @Override
    protected String getID()
    {
        return ID;
    }

    @Override
    protected Icon getIcon()
    {
        return SlProjectIcons.getIcon("icon.cmAction.log");
    }

    @Override
    public void run() throws ConfigurationManagementException
    {
        try
        {
            // The message is set first so it is visible while showFor fetches and shows the
            // revisions.
            fApplicationInteractor.getProgressIndicator()
                .setCurrentMessage(CMResources.getString("cmTask.listRevisions"));
            RevisionLogDialog.showFor(fApplicationInteractor, fProjectRoot, fCMAdapter);
        }
        finally
        {
            // Clearing in finally resets the progress message to empty even when showFor throws a
            // ConfigurationManagementException or a runtime exception.
            fApplicationInteractor.getProgressIndicator().setCurrentMessage("");
        }
    }
}

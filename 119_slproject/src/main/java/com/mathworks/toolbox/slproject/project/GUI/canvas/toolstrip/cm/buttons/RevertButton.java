/*
 * Reverts the project's root folder through a CmReverterBase built from the project's interactor
 * and CM adapter. The reverter and the root are both created once in the constructor. The button
 * is invalidated there when the adapter reports that it does not version folders, the same check
 * the log button makes.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.CmTsButtonGenerator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.EnabledCondition;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.retrieval.CmReverterBase;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import javax.swing.Icon;

public class RevertButton extends CmTsButtonGenerator
{
    public static String ID = "ui.button.cm.revert";

    private final File fProjectRoot;
    private final CmReverterBase fCmReverter;

    public RevertButton(ViewContext aContext, EnabledCondition aEnabledCondition, ProjectControlSet aProjectControlSet)
    {
        super(aContext, aEnabledCondition);
        // The adapter is only needed locally: it feeds the reverter and the one-off feature check
        // below, so it is not kept as a field.
        InternalCMAdapter cmAdapter = aProjectControlSet.getProjectCMStatusCache().getAdapter();
        fCmReverter = new CmReverterBase(aProjectControlSet.getInteractor(), cmAdapter);
        fProjectRoot = aProjectControlSet.getProjectManager().getProjectRoot();

        if (!cmAdapter.isFeatureSupported(AdapterSupportedFeature.FOLDERS_VERSIONED))
        {
            invalidate(); // Unavailable when the adapter does not version folders.
        }
    }

    @Override
    protected String getID()
    {
        return ID;
    }

    @Override
    protected String getToolTip()
    {
        return SlProjectResources.getString("ui.button.cm.revert.tooltip");
    }

    @Override
    protected Icon getIcon()
    {
        return SlProjectIcons.getIcon("icon.cmAction.revert");
    }

    @Override
    public void run() throws ConfigurationManagementException
    {
        // Any ConfigurationManagementException from the reverter propagates to the caller
        // unchanged.
        fCmReverter.revert(fProjectRoot);
    }
}

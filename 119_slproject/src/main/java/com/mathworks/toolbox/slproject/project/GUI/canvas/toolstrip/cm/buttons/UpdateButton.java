/*
 * Updates the project's root directory from the CM system through a composed updater. A
 * CMUpdaterBase is wrapped by DifferenceReportingCMUpdater.decorate, and run only ever calls the
 * decorated result. The button is invalidated when the adapter supports the ALTERNATE_UPDATE
 * feature, the opposite sense to the folder-versioning check used by the log and revert buttons.
 * Its tooltip names the CM system through the adapter's short system name.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.resources.CMUtilIcons;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.CmTsButtonGenerator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.EnabledCondition;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.retrieval.CMUpdater;
import com.mathworks.toolbox.slproject.project.retrieval.CMUpdaterBase;
import com.mathworks.toolbox.slproject.project.retrieval.DifferenceReportingCMUpdater;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ResourceBundle;

import javax.swing.Icon;

public class UpdateButton extends CmTsButtonGenerator
{
    public static String ID = "ui.button.update";

    private final CMUpdater fCmUpdater;
    private final InternalCMAdapter fCMAdapter;

    public UpdateButton(ViewContext aContext, EnabledCondition aEnabledCondition, ProjectControlSet aProjectControlSet)
    {
        super(aContext, true, aEnabledCondition);

        ProjectManager projectManager = aProjectControlSet.getProjectManager();
        CmStatusCache statusCache = aProjectControlSet.getProjectCMStatusCache();
        // The decorator receives the same project manager, status cache and view context as the
        // base updater it wraps, so both work against the same project state.
        fCmUpdater = DifferenceReportingCMUpdater.decorate(
            new CMUpdaterBase(projectManager, statusCache, aContext),
            projectManager,
            statusCache,
            aContext);
        fCMAdapter = statusCache.getAdapter();

        // Checked once, in the constructor; the adapter is kept afterwards only for the tooltip.
        if (fCMAdapter.isFeatureSupported(AdapterSupportedFeature.ALTERNATE_UPDATE))
        {
            invalidate();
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
        // The short system name is fetched from the stored adapter on each call and formatted into
        // the tooltip string.
        return SlProjectResources.getString("ui.button.update.tooltip", fCMAdapter.getShortSystemName());
    }

    @Override
    protected Icon getIcon()
    {
        ResourceBundle cmIconBundle = ResourceBundle.getBundle("com.mathworks.cmlink.util.resources.RES_CM_UTIL_ICONS");
        // The big icon key is passed first and the small one second, matching the commit button.
        return CMUtilIcons.getIcon(
            cmIconBundle.getString(
                "icon.update.big"),
            cmIconBundle.getString("icon.update"));
    }

    @Override
    public void run() throws ConfigurationManagementException
    {
        fCmUpdater.updateRootDirectory();
    }
}

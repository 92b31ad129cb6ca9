/*
 * Triggers a refresh of the project's CM status cache for the project root from the toolstrip. The
 * root is read once in the constructor, while the cache is looked up from the control set each
 * time run is called. The tooltip and icons come from resource bundles on each request.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.resources.CMUtilIcons;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.CmTsButtonGenerator;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.EnabledCondition;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Icon;

public class RefreshButton extends CmTsButtonGenerator
{
    public static String ID = "ui.button.refresh";

    private final ProjectControlSet fProjectControlSet;
    private final File fRoot;

    public RefreshButton (ViewContext aContext, EnabledCondition aEnabledCondition,
                          ProjectControlSet aProjectControlSet)
    {
        super(aContext, true, aEnabledCondition);
        fProjectControlSet = aProjectControlSet;
        fRoot = fProjectControlSet.getProjectManager().getProjectRoot();
    }

    @Override
    protected String getID()
    {
        return ID;
    }

    @Override
    protected String getToolTip()
    {
        // Resolves to the key ui.button.refresh.tooltip.
        return SlProjectResources.getString(ID + ".tooltip");
    }

    @Override
    protected Icon getIcon()
    {
        ResourceBundle cmIconBundle = ResourceBundle.getBundle("com.mathworks.cmlink.util.resources.RES_CM_UTIL_ICONS");
        // Unlike the commit and update buttons, this passes the small icon key first and the big
        // one second.
        return CMUtilIcons.getIcon(
            cmIconBundle.getString(
                "icon.refresh"),
            cmIconBundle.getString("icon.refresh.big"));
    }

    @Override
    public void run() throws ConfigurationManagementException
    {
        // Passes the root folder captured at construction as the refresh target; any
        // ConfigurationManagementException from the cache propagates to the caller.
        fProjectControlSet.getProjectCMStatusCache().refresh(fRoot);
    }
}

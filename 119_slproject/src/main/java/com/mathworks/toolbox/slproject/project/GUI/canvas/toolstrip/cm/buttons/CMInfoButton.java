/*
 * Provides a toolstrip button that reports on the project's configuration management (CM) setup.
 * Its label and icon are recomputed from the project's CM status cache on every request, switching
 * between an add-style and an info-style look depending on whether CM is in use. Running it builds
 * an overlay window on the Swing event thread, fills it with a CMInfoPanel and blocks until that
 * work finishes. Failures while doing so are logged rather than thrown.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.buttons;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.mwswing.IconSet;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.cm.CmTsButtonGenerator;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectOverlayWindow;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo.CMInfoPanel;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class CMInfoButton extends CmTsButtonGenerator
{
    /**
     * Serves both as the button identifier and as the resource key prefix for the label; for
     * example, the CM label is looked up under ui.button.cmInfo.usingCM.
     */
    public static String ID = "ui.button.cmInfo";
    private final ProjectControlSet fProjectControlSet;
    private final ProjectUI fProjectUI;

    public CMInfoButton(ViewContext aContext, ProjectControlSet aProjectControlSet, ProjectUI aProjectUI)
    {
        super(aContext, true);
        fProjectControlSet = aProjectControlSet;
        fProjectUI = aProjectUI;
    }

    @Override
    protected String getID()
    {
        return ID;
    }

    @Override
    protected String getLabel()
    {
        if (!fProjectControlSet.getProjectCMStatusCache().usingCM())
        {
            return SlProjectResources.getString(ID);
        }
        // Only reached when CM is in use, so the cache's adapter is asked for its short system
        // name, which is formatted into the label string.
        final String shortSystemName =
            fProjectControlSet.getProjectCMStatusCache().getAdapter().getShortSystemName();
        return SlProjectResources.getString(ID + ".usingCM", shortSystemName);
    }

    @Override
    protected Icon getIcon()
    {
        // Each IconSet lists the small icon first and the large one second; the info pair is
        // chosen with CM and the add pair without it.
        return fProjectControlSet.getProjectCMStatusCache().usingCM()
            ? new IconSet(new Icon[]{
            SlProjectIcons.getIcon("icon.cm.info"),
            SlProjectIcons.getIcon("icon.cm.info.big")})
            : new IconSet(new Icon[]{
            SlProjectIcons.getIcon("icon.cm.add"),
            SlProjectIcons.getIcon("icon.cm.add.big")});
    }

    @Override
    public void run() throws ConfigurationManagementException
    {
        try
        {
            // invokeAndWait runs the window setup on the event dispatch thread and blocks the
            // caller until it completes, so run must be invoked from another thread; calling
            // invokeAndWait from the event dispatch thread makes it throw an Error.
            SwingUtilities.invokeAndWait(new Runnable()
            {
                @Override
                public void run()
                {
                    final ProjectOverlayWindow window = fProjectUI.getOverlayPanel()
                        .newWindow(getClass())
                        .setTitle(SlProjectResources.getString
                            ("retrieval.interface.labels.title"))
                        .setStretchX(false)
                        .setStretchY(false);
                    // The close callback lets the panel dismiss the window that holds it; window
                    // is final so the anonymous callback can capture it.
                    CMInfoPanel cmInfoPanel = new CMInfoPanel(fProjectControlSet, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            window.close();
                        }
                    });
                    // Fixes the minimum width at the overlay width, while a zero minimum height
                    // leaves the height free.
                    cmInfoPanel.getComponent()
                        .setMinimumSize(new Dimension(UIConstants.OVERLAY_WIDTH, 0));
                    window.setContent(cmInfoPanel).show();
                }
            });
        }
        catch (Exception aE)
        {
            // Catches the checked exceptions of invokeAndWait, including an
            // InvocationTargetException wrapping anything thrown while building the window, and
            // logs them so none reaches the caller.
            ProjectExceptionHandler.logException(aE);
        }
    }
}

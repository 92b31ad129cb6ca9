/*
 * Provides an update button that, when clicked, updates the project root directory from source
 * control. The constructor builds a CMUpdaterBase and wraps it with DifferenceReportingCMUpdater.
 * Both share one deferred exception handler tied to the button's component, and the click path
 * uses that same handler for failures. The tooltip includes the CM system's name, which is read
 * once from the status cache's adapter.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.resources.CMUtilIcons;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.retrieval.CMUpdater;
import com.mathworks.toolbox.slproject.project.retrieval.CMUpdaterBase;
import com.mathworks.toolbox.slproject.project.retrieval.DifferenceReportingCMUpdater;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ResourceBundle;

public class CMUpdateButton extends AbstractProjectButton {

    private final String fCMName;
    private final CMUpdater fCmUpdater;
    private static ResourceBundle sResIcons =
        ResourceBundle.getBundle("com.mathworks.cmlink.util.resources.RES_CM_UTIL_ICONS");

    /**
     * Field initialisers run before the constructor body, so this handler already exists when the
     * updaters are built below. It reports errors against this button's component.
     */
    private final ViewContext fViewContext = new DeferredComponentExceptionHandler(getComponent());

    public CMUpdateButton(final ProjectManager projectManager,
                          final CmStatusCache cmStatusCache) {

        super("ui.button.update");

        fButton.setIcon(CMUtilIcons.getIcon(sResIcons.getString("icon.update")));

        final CMUpdaterBase underlyingCMUpdater
            = new CMUpdaterBase(projectManager,
                                cmStatusCache,
                                fViewContext);
        // Only the decorated updater is kept in a field, so the base updater is reached only
        // through it.
        fCmUpdater
            = DifferenceReportingCMUpdater.decorate(underlyingCMUpdater,
                                                    projectManager,
                                                    cmStatusCache,
                                                    fViewContext);

        // This is read before initializeToolTip so that getToolTip can put the name into the
        // message.
        fCMName = cmStatusCache.getAdapter().getSystemName();

        initializeToolTip();
    }

    public String getToolTip() {
        return SlProjectResources.getString("ui.button.update.tooltip", fCMName);
    }

    protected void clickAction() {
        try {
            fCmUpdater.updateRootDirectory();
        } catch (ConfigurationManagementException e) {
            fViewContext.handle(e);
        }
    }
}

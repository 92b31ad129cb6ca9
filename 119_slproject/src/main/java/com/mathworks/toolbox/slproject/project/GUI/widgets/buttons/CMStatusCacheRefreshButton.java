/*
 * A refresh button with the shared refresh icon that asks a CM status cache to reload when
 * clicked. The refresh runs on the project executor through the base click listener. A
 * ConfigurationManagementException goes to the project exception handler, with this button as the
 * parent component.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.buttons;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.resources.CMUtilIcons;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ResourceBundle;

public class CMStatusCacheRefreshButton extends AbstractProjectButton {
    private final CmStatusCache fCMStatusCache;
    /**
     * Loaded once when the class initializes and shared by every instance; it only supplies the
     * icon key.
     */
    private static ResourceBundle sResIcons = ResourceBundle.getBundle("com.mathworks.cmlink.util.resources.RES_CM_UTIL_ICONS");
    
    /**
     * Constructs a button that refreshes the given status cache.
     * @param cmStatusCache
     */
    public CMStatusCacheRefreshButton(CmStatusCache cmStatusCache) {
        super("ui.button.refresh");
        fButton.setIcon(CMUtilIcons.getIcon(sResIcons.getString("icon.refresh")));
        fCMStatusCache = cmStatusCache;
        // Called last, after both the icon and the cache are set.
        initializeToolTip();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void clickAction() {
        try {
            fCMStatusCache.refresh();
        } catch (ConfigurationManagementException e) {
            ProjectExceptionHandler.handle(e, getComponent());
        }
    }

    @Override
    public String getToolTip() {
        return SlProjectResources.getString("ui.button.refresh.tooltip");
    }
}

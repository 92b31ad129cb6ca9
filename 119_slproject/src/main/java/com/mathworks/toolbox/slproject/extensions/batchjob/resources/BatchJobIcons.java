package com.mathworks.toolbox.slproject.extensions.batchjob.resources;

import com.mathworks.common.icons.IconEnumerationUtils;

import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * Static helpers for the batch job icons, which are resolved through the RES_BATCHJOB_ICONS
 * resource bundle.
 */
public class BatchJobIcons
{
    private BatchJobIcons()
    {
    }

    private static ResourceBundle sResIcons =
        ResourceBundle.getBundle("com.mathworks.toolbox.slproject.extensions.batchjob.resources.RES_BATCHJOB_ICONS");

    /**
     * <p>
     * Fetches the icon for the given identifier.
     * </p>
     * 
     * @param id the identifier of the icon to fetch
     * @return the icon for the given identifier
     */
    public static Icon getIcon(String id)
    {
        // Both keys are read from the bundle on every call, and getString throws
        // MissingResourceException when either key is absent.
        return IconEnumerationUtils.getIcon(sResIcons.getString("icon.location"), sResIcons.getString
            (id));
    }
}

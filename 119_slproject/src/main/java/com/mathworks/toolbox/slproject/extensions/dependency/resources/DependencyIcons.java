/*
 * Looks up icons by key: the icon location and the key's value both come from one resource bundle,
 * loaded once at class initialisation, and both are passed to IconEnumerationUtils.getIcon.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.resources;

import com.mathworks.common.icons.IconEnumerationUtils;

import java.util.ResourceBundle;

import javax.swing.Icon;

public class DependencyIcons {

    private DependencyIcons() {
    }

    private static ResourceBundle sResIcons = ResourceBundle.getBundle("com.mathworks.toolbox.slproject.extensions.dependency.resources.RES_DEPENDENCY_ICONS");

    /**
     * Get ResourceBundle icon, base on String key
     */
    public static Icon getIcon(final String key) {
        return IconEnumerationUtils.getIcon(sResIcons.getString("icon.location"),
                sResIcons.getString(key));
    }

}

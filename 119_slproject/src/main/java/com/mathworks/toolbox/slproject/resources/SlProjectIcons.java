package com.mathworks.toolbox.slproject.resources;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;

import java.util.ResourceBundle;

import javax.swing.Icon;

public class SlProjectIcons {

    private SlProjectIcons(){}

    /**
     * Loaded when the class initializes; if the bundle is absent, class initialization fails and
     * no icon can be fetched.
     */
    private static ResourceBundle sResIcons = ResourceBundle.getBundle("com.mathworks.toolbox.slproject.resources.RES_SCSMT_ICONS");

    /**
     * Returns Icon for a project tree node by its status
     *
     * @param status one of ProjectNodeStatus enumeration entries
     * @return Icon object corresponding to the status or "notInProject" if no icon is found
     */
    public static Icon getIcon(final ProjectNodeStatus status) {
        String key = "icon.status.notInProject";

        // A null status throws NullPointerException here. Any value not listed keeps the
        // notInProject icon.
        switch (status) {
            case ENTRY_POINT:
                key = "icon.status.entryPoint";

                break;
            // MISSING and ERROR share the error icon.
            case MISSING:
                key = "icon.error";

                break;
            case IN_PROJECT:
                key = "icon.status.inProject";

                break;
            case NOT_IN_PROJECT:
                key = "icon.status.notInProject";

                break;
            case ERROR:
                key = "icon.error";

                break;
            case PROJECT_METADATA:
                key = "icon.status.metadata";

                break;
            case OUTSIDE_PROJECT_ROOT:
                key = "icon.status.outsideProjectRoot";

                break;
            case REFERENCED_PROJECT:
                key = "icon.project";

                break;
            default:
                break;
        }

        return getIcon(key);
    }

    /**
     * Returns a project tree node icon for a resource key in RES_SCSMT_ICONS bundle
     *
     * @param key key of an entry in RES_SCSMT_ICONS resource file
     * @return Icon which corresponds to the given key
     */
    public static Icon getIcon(final String key) {
        // Every icon definition is looked up relative to this shared location. Either lookup
        // throws MissingResourceException when the key is absent.
        String iconLocation = sResIcons.getString("icon.location");
        final String iconDefinition = sResIcons.getString(key);

        return IconEnumerationUtils.getIcon(iconLocation, iconDefinition);
    }

}

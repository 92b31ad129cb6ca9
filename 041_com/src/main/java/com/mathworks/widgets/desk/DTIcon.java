/*
 * Lists desktop icon resources and lazily builds, for each constant, one ContrastingIcon that
 * pairs a light variant with the base image. The light variant comes from a second named resource
 * when one is given. Otherwise it is made by recolouring the base image to white. The result is
 * cached on the constant, so later calls return the same Icon.
 */
package com.mathworks.widgets.desk;

import com.mathworks.common.icons.IconEnumerationUtils;
import com.mathworks.mwswing.ContrastingIcon;
import com.mathworks.mwswing.IconUtils;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public enum DTIcon {
    ADD_SEPARATOR("addseparator.gif"),
    ANCHOR("anchor.gif"),
    CLOSE("closebox.gif"),
    DETACH("detach.gif"),
    DOCK("dock.gif"),
    DOCK_ALL("dockall.gif"),
    FLOAT("float.gif"),
    MAXIMIZE("maximize.gif"),
    MDI_MAXIMIZE("mdimax.gif"),
    MINIMIZE("minimize.gif"),
    MINIMIZE_TO_EAST("minimizetoeast.gif"),
    MINIMIZE_TO_NORTH("minimizetonorth.gif"),
    MINIMIZE_TO_SOUTH("minimizetosouth.gif"),
    MINIMIZE_TO_WEST("minimizetowest.gif"),
    RESIZE("resize.gif"),
    RESTORE("restore.gif"),
    RESTORE_DOCKED("restoretodocked.gif"),
    SHOW_ACTIONS("show_actions_dark.png", "show_actions_light.png"),
    SHOW_ACTIONS_NO_TITLE("show_actions_no_title_dark.png", "show_actions_no_title_light.png"),
    SPLIT_EAST_WEST("spliteastwest.gif"),
    SPLIT_NORTH_SOUTN("splitnorthsouth.gif"),
    TILE("tile.gif"),
    UNDOCK("undock.gif"),
    WINDOWS_16("windows_16x16.png"),
    WINDOWS_24("windows_24x24.png");

    private final String fName;
    private final String fLightName;
    /**
     * Filled on the first getIcon call; each enum constant is a single shared instance, so every
     * caller sees this cache.
     */
    private Icon fContrastingIcon;

    private DTIcon(String name) {
        this(name, (String)null);
    }

    /**
     * A null lightName selects the recolouring path in getIcon.
     */
    private DTIcon(String name, String lightName) {
        this.fName = name;
        this.fLightName = lightName;
    }

    public Icon getIcon() {
        if (this.fContrastingIcon == null) {
            // Both images load from the same resources folder through this enum's class loader.
            ImageIcon icon = IconEnumerationUtils.getIcon("/com/mathworks/widgets/desk/resources", this.fName, DTIcon.class.getClassLoader());
            ImageIcon lightIcon;
            if (this.fLightName != null) {
                lightIcon = IconEnumerationUtils.getIcon("/com/mathworks/widgets/desk/resources", this.fLightName, DTIcon.class.getClassLoader());
            } else {
                lightIcon = IconUtils.changeIconColor(icon, Color.white);
            }

            // The light image is passed first and the base image second.
            this.fContrastingIcon = new ContrastingIcon(lightIcon, icon);
        }

        return this.fContrastingIcon;
    }
}

/*
 * Maps a workspace variable's class description string to a small icon, loading each image from
 * the resources directory on the classpath. The numeric icon is created when the class initializes
 * and also serves as the default. The other icons are created on first request and then cached in
 * static fields. getIcon tests the class string against a fixed sequence of checks, so the order
 * decides which icon wins when more than one test would match.
 */
package com.mathworks.mlwidgets.workspace.util;

import com.mathworks.mlwidgets.workspace.WorkspaceCommands;

import javax.swing.ImageIcon;

/**
 * a collection of icon types and their ImageIcons
 */
public final class WorkspaceIcon {
    /**
     * The leading slash makes getResource resolve from the classpath root rather than from this
     * class's package.
     */
    private static final String RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";

    /**
     * Loaded eagerly; getNumericIcon and getDefaultIcon return this same instance.
     */
    private static final ImageIcon sNumericIcon = new ImageIcon(WorkspaceIcon.class.getResource(RESDIR + "matrixicon.gif"));
    /**
     * This and the following icon fields stay null until their getter is first called.
     */
    private static ImageIcon sCharIcon;
    private static ImageIcon sCellIcon;
    private static ImageIcon sStructureIcon;
    private static ImageIcon sObjectIcon;
    private static ImageIcon sSparseIcon;
    private static ImageIcon sLogicalIcon;
    private static ImageIcon sTimeseriesIcon;

    public static final ImageIcon getNumericIcon() {
        return sNumericIcon;
    }

    public static final ImageIcon getCharIcon() {
        // The first call builds the icon; later calls reuse the cached instance.
        if (sCharIcon == null) {
            sCharIcon = new ImageIcon(WorkspaceIcon.class.getResource(RESDIR + "stringicon.gif"));
        }
        return sCharIcon;
    }

    public static final ImageIcon getCellIcon() {
        if (sCellIcon == null) {
            sCellIcon = new ImageIcon(WorkspaceIcon.class.getResource(RESDIR + "cellicon.gif"));
        }
        return sCellIcon;
    }

    public static final ImageIcon getStructureIcon() {
        if (sStructureIcon == null) {
            sStructureIcon = new ImageIcon(WorkspaceIcon.class.getResource(RESDIR + "structicon.gif"));
        }
        return sStructureIcon;
    }

    public static final ImageIcon getSparseIcon() {
        if (sSparseIcon == null) {
            sSparseIcon = new ImageIcon(WorkspaceIcon.class.getResource(RESDIR + "sparseicon.gif"));
        }
        return sSparseIcon;
    }

    public static final ImageIcon getObjectIcon() {
        if (sObjectIcon == null) {
            sObjectIcon = new ImageIcon(WorkspaceIcon.class.getResource(RESDIR + "objecticon.gif"));
        }
        return sObjectIcon;
    }

    public static final ImageIcon getLogicalIcon() {
        if (sLogicalIcon == null) {
            sLogicalIcon = new ImageIcon(WorkspaceIcon.class.getResource(RESDIR + "logicalicon.gif"));
        }
        return sLogicalIcon;
    }

    public static final ImageIcon getTimeseriesIcon() {
        if (sTimeseriesIcon == null) {
            sTimeseriesIcon = new ImageIcon(WorkspaceIcon.class.getResource(RESDIR + "timeseriesicon.gif"));
        }
        return sTimeseriesIcon;
    }

    public static final ImageIcon getDefaultIcon() {
        return sNumericIcon;
    }

    public static final ImageIcon getIcon(String className) {
        ImageIcon icon = null;

        // A null class name gets the numeric icon.
        if (className == null) {
            return getNumericIcon();
        }

        // Tested first, so any name ending in "(sparse)" gets the sparse icon whatever the later
        // tests would say.
        if (className.endsWith("(sparse)")) {
            return getSparseIcon();
        }

        if (WorkspaceCommands.isBuiltinNumericType(className)) {
            return getNumericIcon();
        }

        if (WorkspaceCommands.isBuiltinCharType(className)) {
            return getCharIcon();
        }

        // Matches "logical" alone or followed by a space and more text, but not a name that merely
        // begins with those letters, such as "logicalX".
        if (className.equals("logical") || className.startsWith("logical ")) {
            return getLogicalIcon();
        }

        if (className.equals("cell") || className.startsWith("cell ")) {
            return getCellIcon();
        }

        if (className.equals("struct") || className.startsWith("struct ")) {
            return getStructureIcon();
        }

        if (WorkspaceCommands.isTimeseriesType(className)) {
            return getTimeseriesIcon();
        }

        // Any description containing " object", for example "foo object", gets the object icon.
        if (className.indexOf(" object") != -1) {
            return getObjectIcon();
        }

        // Fallback: an empty string gets the numeric icon, a single word such as "myclass" is
        // taken as a class name and gets the object icon, and any other text with a space gets the
        // numeric icon.
        if (className.length() == 0) {
            icon = getNumericIcon();
        } else if (className.indexOf(" ") == -1) {
            icon = getObjectIcon();
        } else {
            icon = getNumericIcon();
        }

        return icon;
    }

    /**
     * Utility for widgets that must reserve sufficient, but just sufficient, vertical space for
     * icons and whose icons are all the same height
     * 
     * @return height in pixels
     */
    public static int getMaxIconHeight() {
        // A fixed value; the loaded images are not measured.
        return 16;
    }

    private WorkspaceIcon() {
    }
}

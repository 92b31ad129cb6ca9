package com.mathworks.project.impl;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (BuiltInResources): called members only; its strings
 * come from the bundle beside it (resources/RES_project); a key it lacks reads as null. */
public class BuiltInResources {
    private static final java.util.ResourceBundle BUNDLE =
            java.util.ResourceBundle.getBundle("com.mathworks.project.impl.resources.RES_project");
    public static javax.swing.Icon getIcon(Object a0) { return null; }
    /** The framework's image of this name, scaled to the screen; null where the build has none. */
    public static javax.swing.ImageIcon getScaledIcon(String name) {
        java.net.URL url = BuiltInResources.class.getResource("resources/" + name);
        return url == null ? null : new javax.swing.ImageIcon(url);
    }
    public static String getString(Object a0) {
        return BUNDLE.containsKey(String.valueOf(a0)) ? BUNDLE.getString(String.valueOf(a0)) : null;
    }
}

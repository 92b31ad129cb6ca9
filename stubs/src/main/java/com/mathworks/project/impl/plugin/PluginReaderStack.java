package com.mathworks.project.impl.plugin;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (PluginReaderStack): where a plug-in's settings file reads
 * its resources (the folder of its icons); called members only. */
public class PluginReaderStack {
    private String fIconPath;

    /** The reader of a settings file: its resource folder, its icon folder, its name, its XML. */
    public PluginReaderStack(Object a0, Object a1, Object a2, Object a3) {
        fIconPath = (String) a1;
    }
    /** The icon of this name in the plug-in's icon folder, or null. */
    public javax.swing.Icon getIcon(String name) {
        java.net.URL url = name == null || name.isEmpty() ? null : PluginReaderStack.class.getResource(fIconPath + "/" + name);
        return url == null ? null : new javax.swing.ImageIcon(url);
    }
    public PluginReaderStack() {
    }
}

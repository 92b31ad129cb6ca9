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

/** Stand-in for the host's deployment project framework (NewOrOpenDialog): called members only. */
public class NewOrOpenDialog {
    /** The project files (*.prj) of a file chooser. */
    public static final com.mathworks.mwswing.FilePatternFilter PROJECT_FILE_FILTER = new com.mathworks.mwswing.FilePatternFilter() {
        public String getDescription() {
            return BuiltInResources.getString("filter.projectfile");
        }

        public String[] getPatterns() {
            return new String[]{"*.prj"};
        }
    };
    /**
     * The dialog that makes or opens a project of a plug-in offers the plug-in's licensed targets; the licence
     * stand-in refuses every target, so it shows the refusal and opens nothing.
     */
    public static <R> R invoke(Object a0, Object a1, Object a2) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                com.mathworks.mwswing.MJOptionPane.showMessageDialog(null, BuiltInResources.getString("error.noTargets"),
                        BuiltInResources.getString("error.noTargets.title"), com.mathworks.mwswing.MJOptionPane.ERROR_MESSAGE);
            }
        });
        return null;
    }
}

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

/** Stand-in for the host's deployment project framework (FileAndEntityActions): called members only. */
public class FileAndEntityActions {
    /** Shows the folder that holds a file in the system's file browser. */
    public static final FileAction LOCATE_ON_DISK = new FileAction() {
        @Override
        public boolean isApplicableOnCurrentPlatform() {
            return java.awt.Desktop.isDesktopSupported()
                    && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.OPEN);
        }

        @Override
        public void run(java.io.File file, javax.swing.JComponent parent) {
            java.io.File folder = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
            try {
                java.awt.Desktop.getDesktop().open(folder);
            } catch (java.io.IOException e) {
                javax.swing.JOptionPane.showMessageDialog(parent, e.getMessage());
            }
        }
    };

    /** An action on a file, offered where the platform supports it. */
    public abstract static class FileAction {
        public abstract boolean isApplicableOnCurrentPlatform();

        public abstract void run(java.io.File file, javax.swing.JComponent parent);
    }
}

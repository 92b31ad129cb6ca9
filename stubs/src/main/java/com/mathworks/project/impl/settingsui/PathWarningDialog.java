package com.mathworks.project.impl.settingsui;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;

/* Stand-in for the host's deployment project framework (PathWarningDialog): warns when a project's main file is
 * in a folder that is not on the engine's path (nor the current folder), as the packaged app will not find it. */
public final class PathWarningDialog {
    private PathWarningDialog() {
    }

    /** Shows the warning where the file's folder is not on the path; answers whether it was shown. */
    public static boolean showPathWarningDialog(File file, String title, Component parent, Configuration configuration) {
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder == null || folder.equals(MatlabPath.getCurrentDirectory().getAbsoluteFile())
                || MatlabPath.getPathFiles().contains(folder)) {
            return false;
        }
        MJOptionPane.showMessageDialog(parent, MessageFormat.format(BuiltInResources.getString("warning.main.file.path"),
                file.getName(), folder.getPath()), title, MJOptionPane.WARNING_MESSAGE);
        return true;
    }
}

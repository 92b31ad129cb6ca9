package com.mathworks.project.impl;

import java.io.File;

/* Stand-in for the host's deployment project framework (Utils): called members only. */
public final class Utils {
    private Utils() {
    }

    /** The first "untitledN.prj" (N from 1) that is not yet a file in the folder. */
    public static File getNextAutoProject(String directory) {
        return getNextAutoProject(new File(directory));
    }

    public static File getNextAutoProject(File directory) {
        for (int n = 1; ; n++) {
            File file = new File(directory, "untitled" + n + ".prj");
            if (!file.exists()) {
                return file;
            }
        }
    }

    /** The message as HTML for a dialog: its line breaks kept. */
    public static String getHTMLStringForMessageDialog(String message) {
        return "<html>" + message.replace("\n", "<br>") + "</html>";
    }
}

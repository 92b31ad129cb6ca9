package com.mathworks.project.impl;

import java.io.File;

/* Stand-in for the host's deployment project framework (Utils): the name of a new project where the user gave
 * none. */
public final class Utils {
    private Utils() {
    }

    /** The first {@code untitledN.prj} (N from 1) that the folder does not hold yet. */
    public static File getNextAutoProject(File folder) {
        for (int n = 1; ; n++) {
            File project = new File(folder, "untitled" + n + ".prj");
            if (!project.exists()) {
                return project;
            }
        }
    }
}

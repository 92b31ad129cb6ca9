/*
 * Decides whether the Simulink start page is turned on, using a folder under the MATLAB root or an
 * environment variable.
 */
package com.mathworks.toolbox.slproject.project.templates;

import com.mathworks.jmi.Matlab;

import java.io.File;

public class StartPage {
    private StartPage() {
        // Prevent instantiation of this utility class
    }

    public static boolean isEnabled() {
        // && binds tighter than ||, so the variable is read only when the folder is absent, and it
        // must be set and non-empty.
        return new File(Matlab.matlabRoot() + "/toolbox/simulink/sltemplate/startpage").exists() ||
               System.getenv("SIMULINK_STARTPAGE") != null &&
               !System.getenv("SIMULINK_STARTPAGE").isEmpty();
    }
}

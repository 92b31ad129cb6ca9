/*
 * Binds LoggingPreference to the project key and default entry, and supplies the callback that
 * applies stored preferences to the project logger.
 */
package com.mathworks.toolbox.slproject.project.prefs.global.log;

import com.mathworks.toolbox.cmlinkutils.logging.LoggingPreference;
import com.mathworks.toolbox.slproject.project.logging.ProjectLoggerContainer;

import java.util.Map;

public class ProjectLoggingPreference extends LoggingPreference {

    public static final String KEY = "ProjectLoggingInfo";

    /**
     * Computed once when the class initializes and then passed to every instance.
     */
    private static final Map<String, String> DEFAULT_ENTRY = createDefaultMap("MATLABProject");
    
    public ProjectLoggingPreference() {
        super(KEY, DEFAULT_ENTRY, createUpdateFcn());
    }
    
    /**
     * The superclass decides when this runs; each run calls
     * ProjectLoggerContainer.setLoggerFromPreferences.
     */
    private static Runnable createUpdateFcn() {
        return new Runnable() {
            public void run() {
                ProjectLoggerContainer.setLoggerFromPreferences();
            }
        };
    }

}

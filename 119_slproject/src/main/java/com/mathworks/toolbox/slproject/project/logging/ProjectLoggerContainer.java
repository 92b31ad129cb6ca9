/*
 * Holds one logger shared by the whole process, built lazily from the project logging preference
 * the first time getLogger runs. Callers can replace it with setProjectLogger or rebuild it from
 * preferences at any time. Every public method synchronizes on the class, so these changes and the
 * lazy creation never interleave.
 */
package com.mathworks.toolbox.slproject.project.logging;

import com.mathworks.toolbox.cmlinkutils.logging.CompUtilsLogger;
import com.mathworks.toolbox.cmlinkutils.logging.LoggingPreference;
import com.mathworks.toolbox.slproject.project.prefs.global.log.ProjectLoggingPreference;

public class ProjectLoggerContainer
{
    private ProjectLoggerContainer() {}
    
    private static final LoggingPreference LOGGING_PREFERENCE = new ProjectLoggingPreference();
    
    private static CompUtilsLogger sProjectLogger = null;
    
    public static synchronized void setProjectLogger(CompUtilsLogger projectLogger)
    {
        sProjectLogger = projectLogger;
    }
    
    public static synchronized CompUtilsLogger getLogger()
    {
        ensureLoggerSetUp();
        return sProjectLogger;
    }
    
    /**
     * Not synchronized itself; its only caller, getLogger, already holds the class lock, so the
     * null check and the creation happen as one step.
     */
    private static void ensureLoggerSetUp()
    {
        if (sProjectLogger == null)
        {
            setLoggerFromPreferences();
        }
    }
    
    public static synchronized void setLoggerFromPreferences()
    {
        // Calls the synchronized setter while already holding the class lock, which Java monitors
        // allow because they are reentrant.
        setProjectLogger(CompUtilsLogger.fromPreference(LOGGING_PREFERENCE, "ProjectLog-%s.txt"));
    }
}

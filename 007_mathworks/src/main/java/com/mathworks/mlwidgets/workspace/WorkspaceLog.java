package com.mathworks.mlwidgets.workspace;

import com.mathworks.util.Log;

/** Utility class that provides flags and methods for the logging of Workspace viewer events.
 * All logging is disabled by default. To activate logging, do something like the following:
 * <pre>
 *   WorkspaceLog.setEnabled(true);
 * </pre>
 * Other classes in the <code>com.mathworks.mlwidgets.workspace</code> package
 * will have Log messages which are only activated if the log class is enabled.
 */
public class WorkspaceLog {
    /**
     * No instances are made. The flag is static and starts false, so nothing is logged until one
     * setEnabled(true) call turns it on for every caller.
     */
    private WorkspaceLog() { } // private constructor
    
    /** Used for event logging */
    private static boolean sEventLogging = false;
    
    /** Enable or disable event logging */
    public static void setEnabled(boolean enabled) { sEventLogging = enabled; }
    
    /** Determine if event logging is enabled */
    public static boolean isEnabled() { return sEventLogging; }
    
    /** Tests to see if event logging is enabled, then logs the message */
    static void println(String msg) { if (sEventLogging) Log.printLn(msg); }
}

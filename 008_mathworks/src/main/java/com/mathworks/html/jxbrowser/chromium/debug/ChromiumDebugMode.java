/*
 * Lists three debug modes, with static helpers that pass a chosen mode to setDebugMode.
 */
package com.mathworks.html.jxbrowser.chromium.debug;

@Deprecated
public enum ChromiumDebugMode {

    DISABLED,

    DEBUG_WINDOW,

    NOTIFY_LISTENER;
    
    public static synchronized void disable() {
        setDebugMode(DISABLED);
    }

    public static void useDebugWindow() {
        setDebugMode(DEBUG_WINDOW);
    }
    
    public static void useDebugWindow(int port) {
    }
    
    public static synchronized void setDebugMode(ChromiumDebugMode mode) {
    }
    
    /**
     * Holding the class lock across both calls keeps other synchronized setters from running
     * between the mode and port updates.
     */
    public static synchronized void setDebugMode(ChromiumDebugMode mode, int port) {
        ChromiumDebugMode.setDebugMode(mode);
        setDebugPort(port);
    }
    
    private static synchronized void setDebugPort(int port) {
    }
}

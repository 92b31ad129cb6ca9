/*
 * Exposes a session's listener executor, error handler and resource manager, and whether it has
 * started or is still running.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.concurrent.ExecutorService;

public interface SessionService
{
    ExecutorService getListenerExecutor();
                            
    ErrorHandler getErrorHandler();

    boolean isSessionRunning();
    
    boolean hasSessionStarted();

    ResourceManager getResourceManager();
}

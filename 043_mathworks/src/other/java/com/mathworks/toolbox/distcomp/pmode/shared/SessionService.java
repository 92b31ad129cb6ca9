package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.Executor;

/**
 * The <code>SessionService</code> class provides services that span the lifetime of a MATLAB session
 * and need to function across the time-line between worker sessions being established and the PMODE
 * session being shutdown.
 */
public interface SessionService {

    /**
     * Get the <code>Executor</code> configured for processing TCPServer connection requests.
     *
     * @return the <code>Executor</code> configured for processing TCPServer connection requests
     */
    Executor getListenerExecutor();

    /**
     * Return the error handler created in preparation for Worker startup.
     *
     * @return the error handler
     */
    ErrorHandler getErrorHandler();

    /**
     * Return the <code>ObservableMessageRegistry</code> for this MATLAB session. The 
     * <code>ObservableMessageRegistry</code> is used when listening for expected messages from the
     * other sessions.
     *
     * @return the <code>ObservableMessageRegistry</code> for this MATLAB session.
     */
    ObservableMessageRegistry getReturnMessageRegistry();

    /**
     * Determine if this interactive session is running.
     *
     * @return true if the session has been started, i.e. the labs were started
     * successfully and data can be passed into the labs.
     */
    boolean isSessionRunning();

    /**
     * Determines if this MATLAB session has started (workers may not have started).
     *
     * @return true if this MATLAB session has started.
     */
    boolean hasSessionStarted();

    /**
     * Return the <code>ResourceManager</code> for the workers in this session. The 
     * <code>ResourceManager</code> synchronizes controls over the workers.
     *
     * @return the resourceManager for this session
     */
    ResourceManager getResourceManager();
}

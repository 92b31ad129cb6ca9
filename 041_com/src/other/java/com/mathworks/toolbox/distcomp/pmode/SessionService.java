package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.transfer.Transfer;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Abstraction of a Session.
 * 
 * SessionService provides the common interface offered by sessions.
 * See also {@link SessionFactory}.
 */
public interface SessionService {
    /**
     * Get the unique UUID identifier for this service.
     * 
     * @return the UUID for this service.
     */
    UUID getSessionUUID();

    /**
     * Returns the ExecutorService the SessionService uses to pass around listener
     * events.
     * 
     * @return the executor in use.
     */
    ExecutorService getListenerExecutor();

    /**
     * Get the ErrorHandler used by the Session.
     * 
     * @return the underlying ErrorHandler.
     */
    ErrorHandler getErrorHandler();

    /**
     * Are there any workers or is the Session running?
     * 
     * @return whether there are workers in this session, depending on the session
     *         type.
     */
    boolean isSessionRunning();

    /**
     * Whether the session has finished the oft-blocking startup phase.
     * 
     * @return whether blocking startup of the session is complete.
     * @throws InterruptedException
     *             if interrupted while waiting for the answer.
     */
    boolean hasSessionStarted() throws InterruptedException;

    /**
     * Get the RoleCommunicationGroup in use.
     * 
     * @return the currently used role communication group.
     */
    RoleCommunicationGroup getRoleCommGroup();

    /**
     * Get the best Transfer to use to communicate with the workers.
     * 
     * Depending on the type of SessionService, the underlying Transfer stategy will be
     * chosen accordingly.
     * 
     * @return the Transfer to be used for communication with the workers.
     */
    Transfer getTransfer();

    /**
     * The size of the session.
     * 
     * @return the number of workers available to use in this session.
     */
    int getPoolSize();

    /**
     * Adds the specified listener to the collection of registered listeners. Listeners
     * may not be registered more than once, via either <code>.equals()</code> or ==.
     * 
     * @param listener the listener to register.
     * 
     * @return true if the listener has successfully been added to the set.
     */
    boolean addSessionListener(SessionListener listener);

    /**
     * Removes the specified listener from the collection of registered listeners.
     * 
     * @param listener the listener to remove.
     * 
     * @return true if the listener had previously been added to the set.
     */
    boolean removeSessionListener(SessionListener listener);
    
    /** 
     * Getter for the client side session information.
     * 
     *  See {@link SessionInfo}
     * @return sessionInfo or NULL_SESSION_INFO
     */
    SessionInfo getClientSessionInfo();
    
    /**
     * Shutdown this service.
     * 
     * @return a future regarding stopping the workers.
     */
    Future<Boolean> shutdown();
    
    /** 
     * Set the idle timeout for the pool. The idle timeout will reset the idle 
     * shutdown timeout to the pool for the specified idle shutdown timeout
     * 
     * @param idleShutdownTimeout the idle shutdown timeout.
     *        0 means immediate shutdown on next idle. MAX_LONG means never shutdown
     */
    void setShutdownIdleTimeout(long idleShutdownTimeout);
    
    /**
     * Extend the shutdown idle timeout for the existing session
     */
    void extendShutDownTimeout();
}

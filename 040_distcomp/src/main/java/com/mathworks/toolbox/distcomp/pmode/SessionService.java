package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.distcomp.pmode.transfer.Transfer;
import com.mathworks.toolbox.distcomp.util.FutureWaiter;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Common contract for client, lab and forwarding sessions as created by SessionFactory.
 * getListenerExecutor is where incoming results are handed to listeners, and a task it rejects is
 * reported through getErrorHandler. getResourceManager allows one holder at a time. getClient
 * gives reliable results only for client and lab sessions.
 */
public interface SessionService {
    
    /**
     * Returns the inter-process session UUID shared by all processes. This value
     * is established during session startup.
     * 
     * @return Session UUID.
     */
    public UUID getSessionUUID();
    
    /**
     * Returns the shared executor for listener callbacks on incoming messages.
     * 
     * @return Message listener executor.
     */
    public ExecutorService getListenerExecutor();
    
    /**
     * Returns the error handler.
     * 
     * @return Error handler.
     */
    public ErrorHandler getErrorHandler();
    
    /**
     * Determine whether the session is running.
     * 
     * @return True if running, false if not.
     */
    public boolean isSessionRunning();
    
    /**
     * Optionally wait for session startup to finish. Returns true if the startup
     * finishes normally, and false if it doesn't, such as if it's terminated before
     * finishing or if it times out before finishing.
     * @return True if startup finished normally.
     * @throws InterruptedException
     */
    public boolean hasSessionStarted() throws InterruptedException;
    
    /**
     * Returns the ResourceManager associated with this session.
     * It is used to restrict one holder of the resource (e.g., MATLAB Client)
     * at a time.
     *
     * @return Shared ResourceManager instance.
     */
    public ResourceManager getResourceManager();

    /**
     * Returns the Client for this session, if there is a client for this session:
     * this method is only correct for client and labs.  For other services, it will
     * return somewhat unpredictable results.
     *
     * @return A Client object representing the client for this session
     */
    public Client getClient();

    /**
     * Returns a proxy the labs which provides ways to message the labs.
     * If serviceProvider represents the client, returns a Labs proxy
     * for the client to talk to a set of workers, which includes
     * information, e.g., getLabIndices, as well.
     * 
     * @return Labs proxy.
     */
    public Labs getLabs();    
    
    /**
     * Returns mapping of session roles to workers.
     * 
     * @return Session role mapping.
     */
    public SessionRoleMapping getRoleMapping();
            
    /**
     * Returns the role-based group-communication service.
     * 
     * @return Role communication group.
     */
    public RoleCommunicationGroup getRoleCommGroup();
    
    /**
     * Returns the service for client-side lab-specific file transfers.
     * 
     * @return Lab file-transfer service.
     */
    public Transfer getTransfer();
    
    /**
     * Returns the number of labs in the resource pool.
     * 
     * @return Number of labs in the resource pool.
     */
    public int getPoolSize();
    
    /**
     * Returns the service for manipulating file system dependencies.
     * 
     * @return File dependencies assistant.
     */
    public FileDependenciesAssistant getFileDependenciesAssistant() throws SessionDestroyedException;
    
    /**
     * Adds the specified session listener.
     * 
     * @param listener Session listener.
     * @return True if listener was added successfully.
     */
    public boolean addSessionListener(SessionListener listener);
    
    /**
     * Removes the specified session listener.
     * 
     * @param listener Session listener.
     * @return True if listener was removed successfully.
     */
    public boolean removeSessionListener(SessionListener listener);
    
    /**
     * Returns the future-waiter.
     * 
     * @return Future-waiter.
     */
    public FutureWaiter getFutureWaiter();

    /**
     * Returns the worker notifier.
     *
     * @return Worker notifier.
     */
    public SessionWorkerNotifier getSessionWorkerNotifier();
    
    /**
     * Return information about this session.
     *  
     * @return Session information.
     */
    public SessionInfo getClientSessionInfo();

    /**
     * Instructs the session to clean up and shut down, returning a Future
     * encapsulating the ongoing shutdown process.
     *
     * @return A Future to keep tabs on the shutdown process.
     */
    public Future<Boolean> shutdown();

    /**
     * Tells the session how long to wait after having reached an idle
     * state before initiating a shut-down.
     *
     * @param timeoutMillis How long to wait.
     */
    public void setShutdownIdleTimeout(long timeoutMillis);

    /**
     * Tells the session whether to restart automatically if the cluster
     * is restarted.
     *
     * @param restartOnClusterShutdown Restart?  Or not?
     */
    public void setRestartOnClusterChange(boolean restartOnClusterShutdown);

    /**
     * Notify the session that its current "idle" clock should reset, because something
     * is happening that pertains to the session itself.
     */
    public void extendShutDownTimeout();

    /**
     * Returns the associated SessionProfilingListener object for this session service
     *
     * @return associated SessionProfilingListener object
     */
    public SessionProfilingListener getProfilingListener();

}

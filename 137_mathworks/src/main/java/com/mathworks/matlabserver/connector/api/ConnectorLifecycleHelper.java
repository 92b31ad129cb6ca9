package com.mathworks.matlabserver.connector.api;

import java.util.List;

/**
 * This is the base ConnectorLifecycleHelper. It provides methods used
 * by applications to notify the Connector when particular events occur,
 * and it allows testing of modules that monitor the ConnectorLifecycle.
 */
public abstract class ConnectorLifecycleHelper {    
    /** Trigger a CONNECTOR_STARTED event. */
    public abstract void callConnectorStarted();
    
    /** Trigger a WORKER_STARTING event. */
    public abstract void callWorkerStarting();
    
    /** Trigger a WORKER_STOPPING event. */
    public abstract void callWorkerStopping();
  
    /** Trigger a  USER_LOGGED_IN event. */
    public abstract void callUserLoggedIn(String username);   
    
    /** Trigger a  CLIENT_MODULES_STARTED event. */
    public abstract void callClientModulesStarted(List<String> defaultEnabledModules);
    
    /** Sets whether or not to enable logging */
    public abstract void setLoggingEnabled(boolean enabled);
    
    /** Get number of times callConnectorStarted was triggered */
    public abstract int getConnectorStartedCallCount();
    
    /** Get number of times callWorkerStarting was triggered  */
    public abstract int getWorkerStartingCallCount();
    
    /** Get number of times callWorkerStopping was triggered  */
    public abstract int getWorkerStoppingCallCount();
    
    /** Get number of times callUserLoggedIn was triggered  */
    public abstract int getUserLoggedInCallCount();
    
    /** Get number of times callClientModulesStarted was triggered  */
    public abstract int getClientModulesStartedCallCount();
}

package com.mathworks.matlabserver.connector.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as a MATLAB Connector Lifecycle monitor.
 * The annotated method is called based on the specified state.
 */
@Inherited
@Target({ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ConnectorLifecycle {
    // Each constant names the lifecycle event for which a method marked with value() is called.
    // ConnectorLifecycleHelper has one call method per constant to raise that event.
    public enum Phase {
        /**
         * Occurs when the initial/primary process has started but no workers have been started yet.
         */
        CONNECTOR_STARTED,
        
        /**
         * Occurs when a worker starts
         */
        WORKER_STARTING,
        
        /**
         * Occurs when a worker stops
         */
        WORKER_STOPPING,
        /**
         * Occurs when a user attempts to open a session by using a specified username.
         */
        USER_LOGGED_IN,
         /**
         * Occurs when client modules have started.
         */
        CLIENT_MODULES_STARTED,
    }
    
    /**
    * @return The phase to monitor
    */
    Phase value();
}

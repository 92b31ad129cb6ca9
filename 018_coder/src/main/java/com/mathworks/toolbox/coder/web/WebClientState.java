package com.mathworks.toolbox.coder.web;

/**
 * Enumeration to track different state of the Web-App clients. It is up to the
 * implementing client to correctly signal when these states are met.
 */
public enum WebClientState {
    /**
     * State for when the client is initially constructed but the initialization methods
     * have not been called.
     */
    UNINITIALIZED,

    /**
     * State for when the client is performing tasks required in order to transistion to
     * the Activated state.
     */
    ACTIVATING,

    /**
     * State for when the web-client is ready to start communicating with the MATLAB
     * interface.
     */
    ACTIVATED,

    /**
     * State for when a component has been signalled for shutdown, however has not
     * completed its internal disposal steps or shutdown handle transition.
     */
    DEACTIVATING,

    /**
     * State for when the component has not yet been launched or has properly terminated
     * its connection to MATLAB.
     */
    DEACTIVATED,

    /**
     * State for when a component has terminated and all references have been removed.
     */
    SHUTDOWN
}

package com.mathworks.matlabserver.connector.api;

/**
 * Manages the server state.
 */
public abstract class Server {

    /**
     * Set only through init(Server). Each static method first calls Connector.init() so the
     * implementation is loaded. If impl is still unset, the call throws NullPointerException.
     */
    private static Server impl;
    
    /**
     * Replaces any previously registered server; the last call wins.
     */
    public static void init(Server server) {
        impl = server;
    }
    
    /**
     * Checks if the server is running.
     * @return true if the server is running, false otherwise
     */
    public static boolean isRunning() {
        Connector.init();
        return impl.doIsRunning();
    }
    
    protected abstract boolean doIsRunning();
    
    /**
     * Starts the server with an option to wait or not for a result from the service.
     * @param waitForResult Whether to wait for a result from the server or not
     * @return true if the server is running, false otherwise
     */
    public static boolean start(boolean waitForResult) {
        Connector.init();
        return impl.doStart(waitForResult);
    }
    
    protected abstract boolean doStart(boolean waitForResult);
    
    /**
     * Starts the server.
     * @return true if the server is running, false otherwise
     */
    public static boolean start() {
        Connector.init();
        return impl.doStart();
    }
    
    protected abstract boolean doStart();
    
    /**
     * Gets the server configuration class.
     * @return the configuration class
     */
    public static Class<?> getConfig() {
        Connector.init();
        return impl.doGetConfig();
    }
    
    protected abstract Class<?> doGetConfig();
    
    /**
     * Gets the Jetty web server class.
     * @return the Jetty web server class
     */
    public static Class<?> getJettyWebServer() {
        Connector.init();
        return impl.doGetJettyWebServer();
    }
    
    protected abstract Class<?> doGetJettyWebServer();
    
    /**
     * Stops the server.
     * @return the result reported by the implementation
     */
    public static boolean stop() {
        Connector.init();
        return impl.doStop();
    }
    
    protected abstract boolean doStop();
}

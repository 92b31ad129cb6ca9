package com.mathworks.toolbox.distcomp.util;

import java.rmi.Naming;
import java.rmi.activation.ActivationSystem;

/**
 * Find the ActivationSystem
 *
 */
public class ActivationSystemFinder {
    private String fHost = null;
    private int fPort = 0;
    
    /**
     * Construct an ActivationSystemFinder - host and port can be null
     * and zero (respectively) if we want to use defaults.
     *
     * @param host The host to look on
     * @param port The port to look on
     */
    public ActivationSystemFinder(String host, int port) {
        fHost = host;
        fPort = port;
        fHost = (fHost == null ? "" : fHost);
        fPort = (fPort <= 0 ? ActivationSystem.SYSTEM_PORT : fPort);
    }
    
    /**
     * A simple system finder. Asserts only once whether or not there is an
     * activatable system running.
     *
     * @return an ActivationSystem object which can be used for further queries
     *         if it is found, or null otherwise.
     */
    public ActivationSystem findSystemTryOnce() {
        ActivationSystem system;
        try {
            system = (ActivationSystem)Naming.lookup("//" + fHost + ":" + fPort + "/java.rmi.activation.ActivationSystem");
        } catch (Exception e) {
            system = null;
        }
        return system;
    }
    
    /**
     * Find the activation system - tries several times before it
     * gives up.
     *
     * @return an ActivationSystem object which can be used for further queries
     *         if it is found, or null otherwise.
     */
    
    public ActivationSystem findSystemTryManyTimes() {
        ActivationSystem system = null;
        
        long initialTime = System.currentTimeMillis();
        long totalTimeElapsed = 0;
        
        // Spin for lots of time until either the system is up
        // or we reach the maximum time that we will wait for.
        while ( (system == null) && (totalTimeElapsed + ActivationConstants.LARGE_SLEEP_TIME) <= ActivationConstants.LARGE_MAX_TIME) {
            if (totalTimeElapsed > 0) {
                // Sleep for 5 seconds and then try again.
                try {
                    Thread.sleep(ActivationConstants.LARGE_SLEEP_TIME);       // Tried repeatedly for LARGE_MAX_TIME
                } catch (InterruptedException e) {
                }
            }
            system = findSystemTryOnce();
            totalTimeElapsed = System.currentTimeMillis() - initialTime;
        }
        return system;
    }
    
    /**
     * Verifies that the activation system exists on the given host (try many times)
     *
     * @exception DistcompDiagnosticException if there is no activation system found at
     *              the specified location.
     *
     * @return an ActivationSystem object which can be used for further queries
     *         if it is found
     */
    public ActivationSystem verifySystemTryManyTimes() throws DistcompDiagnosticException {
        ActivationSystem system = findSystemTryManyTimes();
        if (system == null)
            throw getNotFoundException();
        return system;
    }
    
    /**
     * Verifies that the activation system exists on the given host (try once only)
     *
     * @exception DistcompDiagnosticException if there is no activation system found at
     *              the specified location.
     *
     * @return an ActivationSystem object which can be used for further queries
     *         if it is found
     */
    public ActivationSystem verifySystemTryOnce() throws DistcompDiagnosticException {
        ActivationSystem system = findSystemTryOnce();
        if (system == null)
            throw getNotFoundException();
        return system;
    }
    
    /**
     * Return the exception which we will throw if we can't connect.
     *
     * @return the exception to be thrown.
     */
    private DistcompDiagnosticException getNotFoundException() {
        return new DistcompNotFoundException(fHost, fPort);
    }
    
    private final static Object MDCS_NOT_FOUND_CAUSE = "MDCS_NOT_FOUND_CAUSE";
    private final static Object MDCS_NOT_FOUND = "MDCS_NOT_FOUND";    
    
    /**
     * This exception will be thrown if The MATLAB Distributed Computing Server could not be contacted.
     */
    private static class DistcompNotFoundException  extends DistcompDiagnosticException {
        public DistcompNotFoundException(String host, int port) {
            super( new DistcompDiagnosticException(null, MDCS_NOT_FOUND_CAUSE),     // The cause
                    MDCS_NOT_FOUND,     // This message
                    host, port );       // The parameters for the error messages
        }
    }
}

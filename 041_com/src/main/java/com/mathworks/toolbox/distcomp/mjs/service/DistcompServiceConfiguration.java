package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.util.logging.Handler;

/**
 * A {@link ServiceConfiguration} specific to the cases used in the
 * {@link DistcompService}s.
 * 
 */
public interface DistcompServiceConfiguration extends ServiceConfiguration {
    /**
     * @return The service name as configured via {@code serviceName}.
     */
    String getServiceName();

    /**
     * @return True if this service wants or needs web licensing, false
     *         otherwise.
     */
    boolean requireWebLicensing();


    /**
     * Change the service's log level.
     * 
     * Configures this service's {@link java.util.logging.Handler}s to a given
     * log level.
     * 
     * @param logLevel
     *            specified level {@link java.util.logging.Level}
     * @throws MJSException
     *             on error
     */
    void setLogLevel(int logLevel) throws MJSException;

    /**
     * @return True if this service is using secure socket factories, false otherwise.
     */
    boolean isUsingSecureCommunication();

    /**
     * @return An integer representing the security level of this service.
     */
    int getSecurityLevel();

    /**
     * @return This service's MATLAB root.
     */
    String getMatlabRoot();

    /**
     * @return This service's security directory.
     */
    String getSecurityDirectory();

    /**
     * Return an appropriate {@link java.util.logging.Handler} based on the
     * service type.
     * 
     * @return a Handler
     */
    Handler getServiceHandler();

    /**
     * Return the default log directory for the service.
     * 
     * @return default log directory
     */
    String getLogDirectory();

    /**
     * Returns whether this service requires client certificates or not.
     */
    boolean requireClientCertificate();

    /**
     * @return The lowest port number in the exportable port range.
     */
    int getMinExportPort();

    /**
     * @return The default setRmiClientConnectTimeoutSeconds for this service.
     */
    int getDefaultRmiClientConnectTimeoutSecs();

    /**
     * @return True if this service should use an {@link ActivatableExporter}, false if it should use
     *         a {@link NonActivatableExporter}
     */
    boolean isUsingActivatableExporter();

    /**
     * This should be called during shutdown of the service.
     */
    @Override
    void destroy();
}

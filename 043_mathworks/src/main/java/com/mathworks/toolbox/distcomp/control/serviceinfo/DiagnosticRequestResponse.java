/*
 * Wraps an MDCSServiceInfo that describes one host's service state as a request response. The
 * success flag depends on which factory built it: the running, stopped and not-running factories
 * report success, and only createUnknown reports failure. Each factory hands its arguments to the
 * matching MDCSServiceInfo factory. The superclass exception is taken from the wrapped info, so it
 * is non-null only when createUnknown is given one.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.toolbox.distcomp.control.servicerequest.RequestResponse;

import java.util.Date;

/**
 * Class to represent the response from a diagnostic request
 */
public class DiagnosticRequestResponse extends RequestResponse
{
    private MDCSServiceInfo fMDCSServiceInfo;

    /**
     * mdcsServiceInfo must be non-null, because getException is called on it before the field is
     * set.
     */
    private DiagnosticRequestResponse(final boolean successful, final MDCSServiceInfo mdcsServiceInfo)
    {
        super(successful, mdcsServiceInfo.getException());
        fMDCSServiceInfo = mdcsServiceInfo;
    }

    public MDCSServiceInfo getMDCSServiceInfo()
    {
        return fMDCSServiceInfo;
    }

    /**
     * The wrapped info also records the security level, version, root folder, definition file and
     * architecture of the JVM that runs this call.
     */
    static DiagnosticRequestResponse createRunning(final String mdcsHostname,
                                                   final String hostname,
                                                   final Date startTime,
                                                   final Integer numCores,
                                                   final String[] hostAddresses,
                                                   final Boolean hasLookup)
    {
        return new DiagnosticRequestResponse(true, MDCSServiceInfo.createRunningInfo(mdcsHostname, hostname,
                                                                                     startTime, numCores, hostAddresses,
                                                                                     hasLookup));
    }

    static DiagnosticRequestResponse createStopped(final String mdcsHostname, final String hostname)
    {
        return new DiagnosticRequestResponse(true, MDCSServiceInfo.createStoppedInfo(mdcsHostname, hostname));
    }

    static DiagnosticRequestResponse createNotRunning(final String mdcsHostname, final String hostname)
    {
        return new DiagnosticRequestResponse(true, MDCSServiceInfo.createNotRunningInfo(mdcsHostname, hostname));
    }

    /**
     * No MDCS hostname is passed here, so calling getMDCSHostName on the resulting info throws
     * NoValidMDCSHostnameException.
     */
    static DiagnosticRequestResponse createUnknown(final String hostname,
                                                   final Throwable exception,
                                                   final boolean isHostResolvable)
    {
        return new DiagnosticRequestResponse(false, MDCSServiceInfo.createUnknownInfo(hostname,
                                                                                      exception,
                                                                                      isHostResolvable));
    }
}

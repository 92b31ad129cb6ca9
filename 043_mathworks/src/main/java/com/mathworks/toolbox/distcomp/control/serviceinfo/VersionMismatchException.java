/*
 * Carries the local and remote service version strings so callers can show both.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

@SuppressWarnings("serial")
public class VersionMismatchException extends Exception {
    private String fLocalVersion;
    private String fRemoteVersion;
    
    VersionMismatchException(final String localVersion, final String remoteVersion) {
        // The remote version is formatted first, although the constructor takes the local version
        // first.
        super(String.format("The version of the remote mdce service is %s\nwhile the local version is %s.", 
                            remoteVersion, localVersion));
        fLocalVersion = localVersion;
        fRemoteVersion = remoteVersion;
    }
    
    public String getLocalVersion() {
        return fLocalVersion;
    }
    
    public String getRemoteVersion() {
        return fRemoteVersion;
    }
}

package com.mathworks.toolbox.distcomp.control.serviceinfo;

/**
 * A VersionMismatchException records a local and a remote version that do not match.
 */
public class VersionMismatchException extends ServiceInfoException {

    private final String fLocalVersion;
    private final String fRemoteVersion;

    /**
     * Constructs a new VersionMismatchException with the specified localVersion and remote version
     * 
     * @param reqVersion the local version
     * @param actVersion the remote version
     */
    public VersionMismatchException(String reqVersion, String actVersion) {
        // reqVersion is stored as the local version and actVersion as the remote one.
        super(ServiceInfoErrorMessage.VersionMismatch);
        fLocalVersion = reqVersion;
        fRemoteVersion = actVersion;
    }

    /**
     * @return The local version recorded in this version mismatch
     */
    public String getLocalVersion() {
        return fLocalVersion;
    }

    /**
     * @return The remote version recorded in this version mismatch
     */
    public String getRemoteVersion() {
        return fRemoteVersion;
    }

    @Override
    protected Object[] getMessageArguments() {
        // Remote version comes first, then local. This order must match the VersionMismatch
        // message placeholders, so keep the two in step.
        return new Object[] { getRemoteVersion(), getLocalVersion() };
    }

}

/*
 * Wraps a cluster's MATLAB version string and tests whether a requested version matches it exactly
 * or as a dotted prefix.
 */
package com.mathworks.toolbox.distcomp.wsclients.cloudconsole;

/**
 * The MATLAB version of a cloud console cluster.
 */
public class MatlabVersionInformation {
    private final String fMatlabVersion;

    public MatlabVersionInformation(String matlabVersion) {
        fMatlabVersion = matlabVersion;
    }

    public String getMatlabVersion() {
        return fMatlabVersion;
    }

    /**
     * A stored "9.3.1" is compatible with "9.3" and "9". A stored "9.30" is not compatible with
     * "9.3", because the prefix test appends a dot.
     */
    public boolean isCompatibleWith(String matlabVersion) {
        return fMatlabVersion.equals(matlabVersion) || fMatlabVersion.startsWith(matlabVersion + ".");
    }

    @Override public String toString() {
        return fMatlabVersion;
    }
}

/*
 * Holds a host's addresses, physical core count and architecture. forLocalHost gathers all three
 * for the current machine. The addresses array is stored as given but handed out only as copies.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.nativedmatlab.NativeMethods;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.SystemArchitecture;

import java.util.Arrays;

/**
 * Class for storing Host properties.
 */
public final class MDCSHostInfo {
    private final String[] fHostAddresses;
    private final Integer fNumberOfProcessors;
    private final SystemArchitecture fSystemArchitecture;

    public static MDCSHostInfo forLocalHost() {
        final String[] hostAddresses = LocalNetworkInfo.findAllHostAddresses();
        // The core count comes from a native call and is stored as an Integer object.
        final Integer numberOfProcessors = NativeMethods.getNumberOfPhysicalCores();
        final SystemArchitecture architecture = SystemArchitecture.forLocalHost();
        return new MDCSHostInfo(architecture, numberOfProcessors, hostAddresses);
    }

    public MDCSHostInfo(final SystemArchitecture systemArchitecture, final Integer numberOfProcessors, final String[] hostAddresses) {
        this.fNumberOfProcessors = numberOfProcessors;
        this.fSystemArchitecture = systemArchitecture;
        this.fHostAddresses = hostAddresses;
    }

    public String[] getHostAddresses() {
        // Returns a fresh copy, so callers cannot alter the stored array. A null array passed to
        // the constructor makes this throw NullPointerException.
        return Arrays.copyOf(fHostAddresses, fHostAddresses.length);
    }

    public Integer getNumberOfProcessors() {
        return fNumberOfProcessors;
    }

    public SystemArchitecture getSystemArchitecture() {
        return fSystemArchitecture;
    }
}

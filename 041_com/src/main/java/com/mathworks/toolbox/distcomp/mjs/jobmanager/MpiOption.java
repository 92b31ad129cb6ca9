package com.mathworks.toolbox.distcomp.mjs.jobmanager;

/**
 * Represents all the options that the various MPI implementations can support
 */
public enum MpiOption {
    /**
     * Default Mpi option.
     */
    CONNECT_ACCEPT("connect-accept");

    /**
     * The exact string handed to the MPI library for this option.
     */
    private final String fLibraryName;

    MpiOption(String libraryName) {
        fLibraryName = libraryName;
    }

    /**
     * CONNECT_ACCEPT is the only constant.
     */
    public static MpiOption getDefault() {
        return CONNECT_ACCEPT;
    }

    /**
     * Return the string that the MPI library uses for this MpiOption
     * @return library name
     */
    public String getLibraryName() {
        return fLibraryName;
    }
}

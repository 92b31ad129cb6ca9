/*
 * Lists the MPI bootstrap options, each carrying the library name string it uses.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

/**
 * Enum for different MPI bootstrap options in MJS workers.
 */
public enum MpiOption {
    DEFAULT("default"),
    MPICH2_SOCK("sock"), 
    MSMPI("msmpi");
    
    private final String fLibraryName;
    
    private MpiOption(String libraryName) {
        fLibraryName = libraryName;
    }
    
    /**
     * The default is MPICH2_SOCK, not the DEFAULT constant.
     */
    public static MpiOption getDefault() {
        return MPICH2_SOCK;
    }
    
    public String getLibraryName() {
        return fLibraryName;
    }
}

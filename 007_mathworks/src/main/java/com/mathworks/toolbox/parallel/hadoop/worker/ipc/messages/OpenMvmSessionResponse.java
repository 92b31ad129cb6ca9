package com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * <p>The response to an {@link OpenMvmSessionRequest}.</p>
 */
public final class OpenMvmSessionResponse implements IWorkerPoolResponse {

    /** Explicit serial version UID for serialization */
    private static final long serialVersionUID = 1L;
    
    /** The shared temporary folder */
    private String fSharedTempFolder;
    
    /** The private temporary folder */
    private String fPrivateTempFolder;
    
    /* ---------------------------------------------------------------------------------- API */
    
    /**
     * @return the shared temp folder
     */
    public Path getSharedTempFolder() {
        // Folders are kept as absolute strings because Path is not Serializable. Paths.get
        // rebuilds a Path on the reading side. If the folder was never set, this throws
        // NullPointerException.
        return Paths.get(this.fSharedTempFolder);
    }

    /**
     * Set the shared temp folder
     * 
     * @param sharedTempFolder
     *                          the shared temp folder
     */
    public void setSharedTempFolder(final Path sharedTempFolder) {
        // The path is made absolute on the setting side, so a relative path resolves against this
        // process's working directory. For example, tmp under /work is stored as /work/tmp. A null
        // path throws.
        this.fSharedTempFolder = sharedTempFolder.toAbsolutePath().toString();
    }

    /**
     * Set the shared temp folder
     * 
     * @param sharedTempFolder
     *            the shared temp folder
     * @return this open mvm session response
     */
    public OpenMvmSessionResponse withSharedTempFolder(final Path sharedTempFolder) {
        this.setSharedTempFolder(sharedTempFolder);
        return this;
    }
    
    /**
     * @return the private temp folder
     */
    public Path getPrivateTempFolder() {
        return Paths.get(this.fPrivateTempFolder);
    }

    /**
     * Set the private temp folder
     * 
     * @param privateTempFolder
     *                          the private temp folder
     */
    public void setPrivateTempFolder(final Path privateTempFolder) {
        // Same rule as the shared folder: stored absolute, and a null path throws.
        this.fPrivateTempFolder = privateTempFolder.toAbsolutePath().toString();
    }

    /**
     * Set the private temp folder
     * 
     * @param privateTempFolder
     *            the private temp folder
     * @return this open mvm session response
     */
    public OpenMvmSessionResponse withPrivateTempFolder(final Path privateTempFolder) {
        this.setPrivateTempFolder(privateTempFolder);
        return this;
    }
    
}

package com.mathworks.toolbox.slproject.example;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;

/**
 * Interface for creating a CM repository. It will typically deal with the technical details
 * specific to the CM system.
 */
public interface CMRepositoryCreator {
    /**
     * Creates a CM repository.
     *
     * @param localRepositoryLocation The location where the repository files should be stored.
     *
     * @return The URL of the repository which uniquely identifies it.
     *
     * @throws ConfigurationManagementException Repository could not be created.
     */
    String createRepository(File localRepositoryLocation) throws ConfigurationManagementException;

    /**
     * @return A CM adapter factory supporting the CM system which provides this repository
     * creator class.
     */
    InternalCMAdapterFactory provideCMAdapterFactory();

    /**
     * @return The name of the configuration managment system.
     */
    String getSystemName();

    /**
     * Adds CM-related support files to the sandbox directory.
     *
     * @param sandboxDir The sandbox directory.
     *
     * @throws ConfigurationManagementException There was an error adding the support files.
     */
    void addSupportFilesToSandbox(File sandboxDir) throws ConfigurationManagementException;
}

package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;

import java.awt.Window;
import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): a kind of repository that sandboxes can be made from. */
public interface InternalCMRepository extends InternalCMInteractor {
    String getID();

    String getShortSystemName();

    String getSystemName();

    /** A primary repository type is offered when a project is made from source control. */
    boolean isPrimary();

    boolean isFeatureSupported(RepositorySupportedFeature feature);

    boolean isInternalFeatureSupported(InternalRepositorySupportedFeature feature);

    void retrieveSandboxFromRepository(String repositorySpecifier, File sandboxRoot) throws ConfigurationManagementException;

    void convertFolderToSandbox(File folder) throws ConfigurationManagementException;

    String browseForRepositoryPath(String currentPath, Window parent) throws ConfigurationManagementException;

    SandboxMapping browseForSandboxMapping(String currentPath, File sandboxRoot, Window parent) throws ConfigurationManagementException;
}

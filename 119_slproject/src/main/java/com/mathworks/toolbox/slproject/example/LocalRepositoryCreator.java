/*
 * Provides the local CM integration: the repository is a single repository.db file inside the
 * given directory, and the file's absolute path serves as the repository URL. No support files are
 * needed.
 */
package com.mathworks.toolbox.slproject.example;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.localcm.LocalCMAdapterFactory;
import com.mathworks.cmlink.implementations.localcm.ui.pathspecification.LocalCMRepositoryCreator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;

public class LocalRepositoryCreator implements CMRepositoryCreator {
    public String createRepository(File localRepositoryLocation) throws ConfigurationManagementException {
        // For a directory /tmp/repo the repository file is /tmp/repo/repository.db, and that full
        // path is returned.
        final File repositoryFile = new File(localRepositoryLocation, "repository.db");
        LocalCMRepositoryCreator.createRepository(repositoryFile);
        return repositoryFile.getAbsolutePath();
    }

    public InternalCMAdapterFactory provideCMAdapterFactory() {
        return new LocalCMAdapterFactory();
    }

    public String getSystemName() {
        return "localcm";
    }

    /**
     * Does nothing, so addAndCommitAllFiles commits only the files already in the sandbox.
     */
    public void addSupportFilesToSandbox(File sandboxDir) {}
}

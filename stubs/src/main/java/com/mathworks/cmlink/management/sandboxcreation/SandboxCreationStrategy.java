package com.mathworks.cmlink.management.sandboxcreation;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): how a sandbox is made for a project (retrieved from a repository, or a folder converted). */
public interface SandboxCreationStrategy<E extends Exception> {
    void validateRepositoryPath(String repositoryPath) throws E;

    void create(File projectRoot, String repositoryPath) throws ConfigurationManagementException;

    Exception reportNonFatalIssues();
}

/*
 * Sandbox creation strategy that turns the existing project root folder into a sandbox in place,
 * through the repository. Repository paths are neither checked nor used. reportNonFatalIssues
 * always returns null.
 */
package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.sandboxcreation.SandboxCreationStrategy;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;

public class LocalConversionBasedSandboxCreationStrategy implements SandboxCreationStrategy<ProjectException> {

    private final InternalCMRepository fCMRepository;

    public LocalConversionBasedSandboxCreationStrategy(InternalCMRepository cmRepository) {
        fCMRepository = cmRepository;
    }

    @Override
    public void validateRepositoryPath(String repositoryPath) throws ProjectException {
        // The repository path for a local conversion is ignored.
    }

    @Override
    public void create(File projectRoot, String repositoryPath) throws ConfigurationManagementException {
        // repositoryPath is ignored; only projectRoot reaches the repository.
        fCMRepository.convertFolderToSandbox(projectRoot);
    }

    @Override
    public Exception reportNonFatalIssues() {
        return null;
    }
}

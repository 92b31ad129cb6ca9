/*
 * Sandbox creation strategy that retrieves a sandbox from a repository path into the project root,
 * then adds that path to the per-system path history. Non-fatal retrieval exceptions are stored
 * instead of thrown and handed back by reportNonFatalIssues. Other CM exceptions propagate and
 * skip the history step.
 */
package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.sandboxcreation.SandboxCreationStrategy;
import com.mathworks.cmlink.util.exceptions.NonFatalConfigurationManagementException;
import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;

public class RemoteRepositoryBasedSandboxCreationStrategy implements SandboxCreationStrategy<ProjectException> {

    private final InternalCMRepository fCMRepository;
    /**
     * Volatile so a read on another thread sees the latest value set by create.
     */
    private volatile Exception fNonFatalIssues;

    public RemoteRepositoryBasedSandboxCreationStrategy(InternalCMRepository cmRepository) {
        fCMRepository = cmRepository;
    }

    @Override
    public void create(File projectRoot, String repositoryPath) throws ConfigurationManagementException {
        try {
            // Cleared first so an issue from an earlier create is not reported for this one.
            fNonFatalIssues = null;
            fCMRepository.retrieveSandboxFromRepository(repositoryPath, projectRoot);
        } catch (NonFatalConfigurationManagementException nfcme) {
            fNonFatalIssues = nfcme;
        }
        recordRepositoryHistory(repositoryPath);
    }

    @Override
    public Exception reportNonFatalIssues() {
        return fNonFatalIssues;
    }

    private void recordRepositoryHistory(String repositoryPath) {
        String systemShortName = fCMRepository.getShortSystemName();
        RepositoryPathHistoryProvider.getInstance().getHistory(systemShortName).addPath(repositoryPath);
    }

    @Override
    public void validateRepositoryPath(String repositoryPath) throws ProjectException {
        // Only null or empty is rejected; a path of only spaces passes.
        if (repositoryPath == null || repositoryPath.isEmpty()) {
            throw new CoreProjectException("retrieval.exception.validation.repositoryNotSpecified");
        }
    }

}

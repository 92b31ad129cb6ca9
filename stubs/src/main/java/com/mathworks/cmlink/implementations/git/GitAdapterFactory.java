package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

/* Stand-in for the host's Git integration of its source-control link (not in any part), on JGit:
   a folder is a Git sandbox when it or a folder above it holds a Git repository. */
public class GitAdapterFactory implements InternalCMAdapterFactory {

    @Override
    public String getName() {
        return "Git";
    }

    @Override
    public String getDescription() {
        return "Source control through Git";
    }

    @Override
    public boolean isDirSandboxForThisAdapter(File directory) {
        return new File(directory, ".git").exists();
    }

    @Override
    public InternalCMAdapter getAdapter(File sandboxRoot, ApplicationInteractor interactor) throws ConfigurationManagementException {
        return new GitAdapter(sandboxRoot);
    }

    @Override
    public InternalCMAdapter getAdapterForThisSandboxDir(File sandboxRoot, ApplicationInteractor interactor) throws ConfigurationManagementException {
        return getAdapter(sandboxRoot, interactor);
    }

    @Override
    public InternalCMRepository getRepository(ApplicationInteractor interactor) {
        return new GitRepository();
    }
}

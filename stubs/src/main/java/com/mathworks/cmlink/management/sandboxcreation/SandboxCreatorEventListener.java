package com.mathworks.cmlink.management.sandboxcreation;

import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): told what a sandbox creator is doing. */
public interface SandboxCreatorEventListener {
    void actionStarted();

    void actionFinished(boolean success);

    void progressMessage(String message);

    void repositoryPathChanged(String repositoryPath);

    void sandboxRootChanged(File sandboxRoot);

    void sourceControlRepositoryChanged(InternalCMRepository repository);
}

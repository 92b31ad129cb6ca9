package com.mathworks.cmlink.management.sandboxcreation;

import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): a listener that ignores every event; subclasses take those they need. */
public abstract class AbstractSandboxCreatorEventListener implements SandboxCreatorEventListener {
    @Override
    public void actionStarted() {
    }

    @Override
    public void actionFinished(boolean success) {
    }

    @Override
    public void progressMessage(String message) {
    }

    @Override
    public void repositoryPathChanged(String repositoryPath) {
    }

    @Override
    public void sandboxRootChanged(File sandboxRoot) {
    }

    @Override
    public void sourceControlRepositoryChanged(InternalCMRepository repository) {
    }
}

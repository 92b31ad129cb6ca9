package com.mathworks.cmlink.management.queue;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.events.CMRepositoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): a repository whose work runs through a queue. */
public class CMRepositoryQueued extends CMRepositoryDecorator {

    private final CMQueue fQueue;

    public CMRepositoryQueued(InternalCMRepository repository, CMQueue queue) {
        super(repository);
        fQueue = queue;
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        fQueue.execute(() -> {
            super.connect();
            return null;
        });
    }

    @Override
    public void retrieveSandboxFromRepository(String repositorySpecifier, File sandboxRoot) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            super.retrieveSandboxFromRepository(repositorySpecifier, sandboxRoot);
            return null;
        });
    }

    @Override
    public void convertFolderToSandbox(File folder) throws ConfigurationManagementException {
        fQueue.execute(() -> {
            super.convertFolderToSandbox(folder);
            return null;
        });
    }
}

package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): makes the adapter of one source-control system for a sandbox. */
public interface InternalCMAdapterFactory {
    String getName();

    String getDescription();

    boolean isDirSandboxForThisAdapter(File directory);

    InternalCMAdapter getAdapter(File sandboxRoot, ApplicationInteractor interactor) throws ConfigurationManagementException;

    InternalCMAdapter getAdapterForThisSandboxDir(File sandboxRoot, ApplicationInteractor interactor) throws ConfigurationManagementException;

    InternalCMRepository getRepository(ApplicationInteractor interactor);
}

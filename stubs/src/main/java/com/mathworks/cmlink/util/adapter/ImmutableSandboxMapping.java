package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.util.internalapi.SandboxMapping;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): a repository location and sandbox folder fixed when made. */
public class ImmutableSandboxMapping implements SandboxMapping {

    private final String fRepositorySpecifier;
    private final File fSandboxRoot;

    public ImmutableSandboxMapping(String repositorySpecifier, File sandboxRoot) {
        fRepositorySpecifier = repositorySpecifier;
        fSandboxRoot = sandboxRoot;
    }

    @Override
    public String getRepositorySpecifier() {
        return fRepositorySpecifier;
    }

    @Override
    public File getSandboxRoot() {
        return fSandboxRoot;
    }
}

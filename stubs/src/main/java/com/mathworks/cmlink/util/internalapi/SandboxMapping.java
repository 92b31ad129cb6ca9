package com.mathworks.cmlink.util.internalapi;

import java.io.File;

/* Stand-in for the host's source-control link library (not in any part): a repository location and the sandbox folder it goes to (null when not chosen). */
public interface SandboxMapping {
    String getRepositorySpecifier();

    File getSandboxRoot();
}

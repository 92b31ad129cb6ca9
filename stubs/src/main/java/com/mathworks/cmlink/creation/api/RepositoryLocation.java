package com.mathworks.cmlink.creation.api;

/* Stand-in for the host's source-control link library (not in any part): a repository that a creator made. */
public interface RepositoryLocation {

    String getSourceControlSpecifier();

    String getWebUrl();
}

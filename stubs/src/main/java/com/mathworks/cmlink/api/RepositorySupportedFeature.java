package com.mathworks.cmlink.api;

/* Stand-in for the host's source-control link library (not in any part): what a repository kind offers. */
public enum RepositorySupportedFeature {
    REPOSITORY_BROWSER,
    CONVERT_FOLDER_TO_SANDBOX
}

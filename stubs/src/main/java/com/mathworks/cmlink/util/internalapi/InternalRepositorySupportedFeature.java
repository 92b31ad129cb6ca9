package com.mathworks.cmlink.util.internalapi;

/* Stand-in for the host's source-control link library (not in any part): what a repository kind can do. */
public enum InternalRepositorySupportedFeature {
    BROWSE_FOR_SANDBOX_MAPPING
}

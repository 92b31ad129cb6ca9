package com.mathworks.cmlink.api;

/* Stand-in for the host's source-control link library (not in any part): RepositorySupportedFeature. */
public enum RepositorySupportedFeature {
}

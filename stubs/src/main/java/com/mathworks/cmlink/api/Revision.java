package com.mathworks.cmlink.api;

/* Stand-in for the host's source-control link library (not in any part): a revision of a file in the repository. */
public interface Revision {
    String getStringRepresentation();
}

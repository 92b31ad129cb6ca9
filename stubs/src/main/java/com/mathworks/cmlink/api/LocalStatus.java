package com.mathworks.cmlink.api;

/* Stand-in for the host's source-control link library (not in any part): the state of a file in a sandbox. */
public enum LocalStatus {
    UNKNOWN,
    NOT_UNDER_CM,
    UNMODIFIED,
    MODIFIED,
    ADDED,
    DELETED,
    MISSING,
    CONFLICTED,
    IGNORED,
    EXTERNAL
}

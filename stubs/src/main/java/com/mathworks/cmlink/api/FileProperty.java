package com.mathworks.cmlink.api;

/* Stand-in for the host's source-control link library (not in any part): a property a repository holds for a file (such as a lock). */
public interface FileProperty {
    String getName();
}

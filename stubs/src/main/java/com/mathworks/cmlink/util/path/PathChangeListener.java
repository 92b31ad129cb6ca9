package com.mathworks.cmlink.util.path;

/* Stand-in for the host's source-control link library (not in any part): told when a repository path model changes. */
public interface PathChangeListener {

    void pathChanged(String newPath, Object newValue);
}

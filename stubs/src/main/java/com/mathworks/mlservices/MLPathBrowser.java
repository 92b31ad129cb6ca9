package com.mathworks.mlservices;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLPathBrowser (not in any part): the
 * path browser the host's path services open (com.mathworks.pathtool.PathBrowserRegistrar).
 */
public interface MLPathBrowser {
    void invoke();
}

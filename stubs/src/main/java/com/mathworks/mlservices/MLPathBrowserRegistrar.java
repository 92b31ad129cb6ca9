package com.mathworks.mlservices;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLPathBrowserRegistrar (not in any
 * part): hands the host's path services the path browser.
 */
public interface MLPathBrowserRegistrar {
    MLPathBrowser getPathBrowser();
}

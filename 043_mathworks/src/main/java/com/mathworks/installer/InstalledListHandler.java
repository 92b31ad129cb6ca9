package com.mathworks.installer;

/**
 * What the installed-file list reports its failures to.
 */
public interface InstalledListHandler {

    void exception(Throwable t, boolean fatal);
}

/*
 * Declares lookups that return job managers as untyped arrays, by lookup service, optionally with
 * a port, or by discovery.
 */
package com.mathworks.toolbox.distcomp.util;

public interface Accessor {
    Object[] getJobManagers(String lookupService) throws AccessorException;

    Object[] getJobManagers(String lookupService, int port) throws AccessorException;

    Object[] discoverMJS() throws AccessorException;
}

package com.mathworks.toolbox.distcomp.util;

/**
 * ServiceStarterException subtype for lookup discovery failures; constructors only pass their
 * arguments through.
 */
public class LookupDiscoveryException extends ServiceStarterException {
    public LookupDiscoveryException(String msg) {
        super(msg);
    }

    public LookupDiscoveryException(String msg, Throwable t) {
        super(msg, t);
    }

    public LookupDiscoveryException(Throwable t) {
        super(t);
    }
}

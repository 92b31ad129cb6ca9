/*
 * A ServiceStarterException subtype whose constructors forward a message ID, a cause, or both to
 * the superclass.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;

public class LookupDiscoveryException extends ServiceStarterException {
    public LookupDiscoveryException(BaseMsgID msg) {
        super(msg);
    }

    public LookupDiscoveryException(BaseMsgID msg, Throwable t) {
        super(msg, t);
    }

    public LookupDiscoveryException(Throwable t) {
        super(t);
    }

    /**
     * The string message and cause are wrapped together in a new Exception, which is then passed
     * on as the cause alone.
     */
    public LookupDiscoveryException(String msg, Throwable t) {
        super(new Exception(msg, t));
    }
}

package com.mathworks.toolbox.distcomp.control.serviceinfo;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
 * Exception type used when the ServiceInfo does not contain a valid MJS hostname.
 */
public class NoValidMJSHostnameException extends ServiceInfoException {
    /**
     * The same message ID serves the plain and the localized text. The base class turns it into
     * text.
     */
    private final BaseMsgID fBaseMsgID;

    /**
     * Thrown by ServiceInfo.getMDCSHostName when the host has no MDCS hostname.
     */
    NoValidMJSHostnameException() {
        super();
        this.fBaseMsgID = new mjs.NoValidMJSHostname();
    }

    protected BaseMsgID getFilledMessage() {
        return this.fBaseMsgID;
    }

    protected BaseMsgID getFilledLocalizedMessage() {
        return this.fBaseMsgID;
    }
}

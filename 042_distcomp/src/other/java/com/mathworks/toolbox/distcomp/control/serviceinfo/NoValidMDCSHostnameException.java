package com.mathworks.toolbox.distcomp.control.serviceinfo;

/**
 * Thrown when the host of a service has no valid MDCS hostname.
 */
public class NoValidMDCSHostnameException extends ServiceInfoException {

    /**
     * Shared empty array. This message takes no arguments, so one instance serves every exception.
     */
    private static final Object[] NO_ARGUMENTS = new Object[] {};

    NoValidMDCSHostnameException() {
        super(ServiceInfoErrorMessage.NoValidMDCSHostname);
    }

    @Override
    protected Object[] getMessageArguments() {
        return NO_ARGUMENTS;
    }
}

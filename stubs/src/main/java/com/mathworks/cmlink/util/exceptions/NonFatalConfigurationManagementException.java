package com.mathworks.cmlink.util.exceptions;

import com.mathworks.cmlink.api.ConfigurationManagementException;

/* Stand-in for the host's source-control link library (not in any part): a source-control failure after which the work may go on. */
public class NonFatalConfigurationManagementException extends ConfigurationManagementException {
    public NonFatalConfigurationManagementException(String message) {
        super(message);
    }
}

/*
 * Signals that worker startup failed because of bad configuration, surfacing the error to the
 * superclass as a ConfigurationException.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;

import net.jini.config.ConfigurationException;

/**
 * Indicates that the worker cannot start because the provided
 * configuration was invalid.
 */
class WorkerConfigInvalidException extends ConfigurationFileServiceStarterException {

    private static final long serialVersionUID = -6838527899851075885L;
    
    WorkerConfigInvalidException(Throwable e) {
        // The original cause is nested one level down, inside the ConfigurationException built
        // here, rather than handed to the superclass directly.
        super(new ConfigurationException("Invalid worker configuration. Check the mjs_def file and the \n" +
                                         "command line flags.", e));
    }
}

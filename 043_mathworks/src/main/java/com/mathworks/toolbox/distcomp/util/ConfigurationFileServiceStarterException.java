/*
 * Defines a ServiceStarterException subtype for configuration file problems. Each constructor
 * passes its message ID and optional cause straight to the superclass.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
 * To indicate any configuration file exceptions relevant to the ServiceStarter class
 */
public class ConfigurationFileServiceStarterException extends ServiceStarterException {

    public ConfigurationFileServiceStarterException(final BaseMsgID message) {
        super(message);
    }

    public ConfigurationFileServiceStarterException(final BaseMsgID message,
                                                    final Throwable cause) {
        super(message, cause);
    }

    /**
     * Callers that have only a cause get the fixed problem-reading-config-file message ID.
     */
    public ConfigurationFileServiceStarterException(final Throwable cause) {
        super(new mjs.ProblemReadingConfigFile(), cause);
    }
}

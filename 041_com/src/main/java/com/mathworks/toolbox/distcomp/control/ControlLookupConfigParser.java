/*
 * Turns a parsed start/stop configuration into a lookup command. The base parser's constructor
 * reads the action, the config file and the service name, and createControlProcess passes those
 * three values to a new ControlLookup.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

class ControlLookupConfigParser extends ControlStartStopConfigParser {

    ControlLookupConfigParser( ConfigFileWrapper config ) throws ConfigurationException, ControlMessageException
    {
        super( config );
    }

    @Override
    protected ControlStartStopProcess createControlProcess() throws ConfigurationException {
        return new ControlLookup( isStarting(),
                                  getServiceConfigFile(),
                                  getServiceName() );
    }

}

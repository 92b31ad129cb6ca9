package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;

import net.jini.config.ConfigurationException;

/**
 * Creates the service control command that a configuration file names.
 */
interface MDCSCommandFactory {

    MDCSCommand createMDCSCommand(ConfigFileWrapper configFileWrapper) throws ConfigurationException,
                                                                             ControlMessageException;
}

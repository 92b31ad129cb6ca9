package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

/**
 * Interface for reading and storing configuration file contents.
 * 
 */
public interface ConfigurationFileContents {
    /**
     * Returns the contents of the configuration file that developers cannot
     * edit.
     */
    String getConfigurationFileContents(Configuration configuration);

    /**
     * Returns the additional configuration file contents.
     */
    String getAdditionalConfigurationFileContents(Configuration configuration);

    /**
     * Sets the additional configuration file contents.
     */
    void setAdditionalConfigurationFileContents(Configuration configuration, String additionalContents);
}

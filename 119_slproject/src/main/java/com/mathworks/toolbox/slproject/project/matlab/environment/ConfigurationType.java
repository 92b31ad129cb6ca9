package com.mathworks.toolbox.slproject.project.matlab.environment;

/**
 * Type enum for configuration.  Currently a singleton value.
 */
public enum ConfigurationType {
    /**
     * Runs all the environment configuration commands associated with project startup.
     */
    STARTUP;
}

package com.mathworks.toolbox.slproject.project.matlab.environment;

import javax.swing.Icon;

/**
 * Command class for running as part of an environment configuration.
 */
public interface ConfigurationCommand {

    /**
     * Get the title describing the command, to be displayed while the command is pending execution.
     */
    public String getDescription();
    
    /**
     * Get the description of the command while it is currently executing.
     */
    public String getRunningDescription();
    
    /**
     * Get an icon for the command.  The icon may be null.
     */
    public Icon getIcon();

    /**
     * Whether this command is required or not.  Optional commands may fail without the configuration being marked failed. 
     */
    public boolean isRequired();
    
    /**
     * Run the command.  Any execution failure is signalled by an exception being thrown.
     * @throws Exception On failure.
     */
    public void run() throws Exception;
}

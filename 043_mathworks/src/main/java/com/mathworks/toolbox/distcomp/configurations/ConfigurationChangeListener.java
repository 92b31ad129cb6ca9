package com.mathworks.toolbox.distcomp.configurations;

import java.util.EventListener;

/**
 * Interface type to receive notifications about user interface actions 
 *  on <code>Configuration</code>s.
 */
public interface ConfigurationChangeListener extends EventListener {

    /**
     * Called when one or more changes have been made to the specified configs
     * with the named ones being added/deleted/moved.
     */
    public void configurationChanged();

    /**
     * Called when a selected changes have been made to a specific config.
     * 
     * @param name
     *            Name of changed configuration.
     */
    public void configurationChanged(String name);

}

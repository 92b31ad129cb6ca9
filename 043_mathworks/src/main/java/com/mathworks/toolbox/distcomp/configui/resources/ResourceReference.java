package com.mathworks.toolbox.distcomp.configui.resources;

import java.util.ResourceBundle;

/**
 * This interface provides access to the common resource bundle for the configui package.
 *
 */
public interface ResourceReference
{
    /**
     * Loaded once, when the interface is first used. If the bundle cannot be found, getBundle
     * throws and that use fails.
     */
    public static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.configui.resources.RES_configui");
}

/*
 * Limits the file chooser to names ending in ".mat", with a description read from the
 * configuration UI resource bundle.
 */
package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.mwswing.FilePatternFilter;

import java.util.ResourceBundle;

/**
 * Filter for user config file selection.
 */
public final class ConfigFileFilter implements FilePatternFilter
{
    /** <code>".mat"</code>, the config file extension */
    public static final String DOT_CONFIG_EXT = ".mat";
    
    // Internationalization
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.configui.resources.RES_configui");

    public ConfigFileFilter()
    {
    }

    public String getDescription()
    {
        // A missing key makes getString throw MissingResourceException.
        return sRes.getString("filter.description");
    }

    public String[] getPatterns()
    {
        // Builds the single glob "*.mat" from the extension constant.
        return new String[] { "*" + ConfigFileFilter.DOT_CONFIG_EXT };
    }
    
    
}

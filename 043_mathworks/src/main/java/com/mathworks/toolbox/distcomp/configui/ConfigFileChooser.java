package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.util.PlatformInfo;

/**
 * Configuration File Chooser
 */
public class ConfigFileChooser extends MJFileChooserPerPlatform
{
    /**
     * Construct a new ConfigFileChooser instance.
     */
    public ConfigFileChooser()
    {
        // The file chooser is initialized with the current dir from
        // MatlabPath.
        super(MatlabPath.getCurrentDirectory(), !PlatformInfo.isWindows());
        
        // The all-files entry is removed, so the only filter in the chooser's list is the .mat
        // one.
        setAcceptAllFileFilterUsed(false);
        addChoosableFileFilter(new ConfigFileFilter());
    }
}

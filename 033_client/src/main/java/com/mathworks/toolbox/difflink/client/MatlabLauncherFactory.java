/*
 * Chooses the launcher by platform: Windows gets the matlab.exe launcher, and every other platform
 * gets the Linux/Mac one.
 */
package com.mathworks.toolbox.difflink.client;

import com.mathworks.util.PlatformInfo;

import java.io.File;

public class MatlabLauncherFactory
{
    public AsyncMatlabProcessLauncher getLauncher(File matlabroot)
    {
        if (PlatformInfo.isWindows()) {
            return new WindowsMatlabLauncher(matlabroot);
        } else {
            return new LinuxMacMatlabLauncher(matlabroot);
        }
    }
}

/*
 * Launches MATLAB on non-Windows systems from <matlabroot>/bin/matlab with the -desktop option,
 * adding -softwareopengl on Linux.
 */
package com.mathworks.toolbox.difflink.client;

import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LinuxMacMatlabLauncher extends BaseDiffLinkMatlabLauncher
{
    private final File fMatlabExecutable;

    public LinuxMacMatlabLauncher(final File matlabroot) {
        // Only the path is built here; a missing executable shows up when ProcessBuilder.start
        // throws IOException.
        fMatlabExecutable = getMATLABExecutable(matlabroot);
    }

    @Override
    protected List<String> getMatlabCommands() {
        final List<String> commands = new ArrayList<>();
        // Each list entry is passed to the started process as one argument, in this order.
        commands.add(fMatlabExecutable.getPath());
        commands.add("-desktop");
        if (PlatformInfo.isLinux()) {
            commands.add("-softwareopengl");
        }
        commands.add("&");
        return commands;
    }

    private static File getMATLABExecutable(File matlabRoot)
    {
        return new File(matlabRoot, "bin" + File.separator + "matlab");
    }
}

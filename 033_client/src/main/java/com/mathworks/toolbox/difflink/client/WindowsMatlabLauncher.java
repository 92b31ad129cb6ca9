/*
 * Launches MATLAB on Windows by running <matlabroot>\bin\matlab.exe with no arguments.
 */
package com.mathworks.toolbox.difflink.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WindowsMatlabLauncher extends BaseDiffLinkMatlabLauncher
{
    private final File fMatlabExecutable;

    public WindowsMatlabLauncher(final File matlabroot) {
        // Only the path is built here; a missing executable shows up when ProcessBuilder.start
        // throws IOException.
        fMatlabExecutable = getMATLABExecutable(matlabroot);
    }

    @Override
    protected List<String> getMatlabCommands()
    {
        final List<String> commands = new ArrayList<>();
        commands.add(fMatlabExecutable.getPath());
        return commands;
    }
    
    private static File getMATLABExecutable(File matlabRoot)
    {
        return new File(matlabRoot, "bin" + File.separator + "matlab" + ".exe");
    }
}

/*
 * Builds the command list that launches the MATLAB desktop from a MATLAB installation directory on
 * Linux or Mac.
 */
package com.mathworks.toolbox.difflink.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LinuxMacMatlabLauncher extends BaseDiffLinkMatlabLauncher {

    private final File fMatlabExecutable;

    public LinuxMacMatlabLauncher(final File matlabLoc) {
        fMatlabExecutable = getMATLABExecutable(matlabLoc);
    }

    @Override
    protected List<String> getMatlabCommands() {
        final List<String> commands = new ArrayList<String>();
        commands.add(fMatlabExecutable.getPath());
        commands.add("-desktop");
        commands.add("&");
        return commands;
    }

    private static File getMATLABExecutable(final File matlabLoc) {
        // Resolves the launcher script inside the installation, for example "/opt/matlab" becomes
        // "/opt/matlab/bin/matlab".
        return new File(matlabLoc, "bin" + File.separator + "matlab");
    }

}

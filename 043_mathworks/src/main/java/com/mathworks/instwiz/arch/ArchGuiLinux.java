/*
 * Linux UI behavior: starts the product via the launcher script under root/bin with desktop and
 * architecture flags, offers no shortcut name, and waits for installs without a timeout.
 */
package com.mathworks.instwiz.arch;

import com.mathworks.instutil.MachineInfo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class ArchGuiLinux extends ArchGuiBase {
    public String[] getStartMatlabCommand(String root, String releaseNum, boolean student)
    {
        // With root /opt/r and architecture string a64, the command becomes the bin launcher
        // followed by -desktop -a64.
        final String matlabApp = root + File.separator + "bin" + File.separator + "matlab";
        final String arch = MachineInfo.getArch();
        return new String[] {matlabApp, "-desktop", "-" + arch }; 
    }

    public String getMatlabShortcutName(String releaseNum, boolean student)
    {
        return null;
    }

    @Override
    public void waitForInstallProcess(final Process p) throws IOException, TimeoutException, InterruptedException
    {
        // Blocks until the process exits, with no timeout, replacing the base class's timed wait.
        p.waitFor();
    }
}

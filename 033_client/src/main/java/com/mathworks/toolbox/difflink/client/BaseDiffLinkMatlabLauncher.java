/*
 * Template for MATLAB launchers: subclasses supply the command list, and launch runs it with extra
 * environment variables and blocks until that process exits.
 */
package com.mathworks.toolbox.difflink.client;

import java.io.IOException;
import java.util.List;

public abstract class BaseDiffLinkMatlabLauncher implements AsyncMatlabProcessLauncher
{
    /**
     * Launches MATLAB and waits for the started launcher process to return.
     */
    @Override
    public void launch() throws IOException, InterruptedException
    {
        final List<String> commands = getMatlabCommands();
        final ProcessBuilder processBuilder = new ProcessBuilder(commands);
        // The child sees DIFF_LINK_AUTOSTART_OVERRIDE with the string value "true".
        processBuilder.environment().put("DIFF_LINK_AUTOSTART_OVERRIDE", Boolean.toString(true));
        // A non-empty instance id from this process's environment is set under the same name for
        // the child; an absent or empty one adds nothing.
        final String instanceId = System.getenv("DIFF_LINK_INSTANCE_ID");
        if (instanceId != null && !instanceId.isEmpty()) {
            processBuilder.environment().put("DIFF_LINK_INSTANCE_ID", instanceId);
        }

        final Process process = processBuilder.start();
        // Blocks until the started process exits; its exit code is not read, and finding the
        // server is left to the caller.
        process.waitFor();
    }

    protected abstract List<String> getMatlabCommands();
}

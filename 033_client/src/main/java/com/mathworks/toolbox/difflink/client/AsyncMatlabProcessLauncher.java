/*
 * Single-method contract for starting MATLAB, which may fail with I/O or interruption errors.
 */
package com.mathworks.toolbox.difflink.client;

import java.io.IOException;

public interface AsyncMatlabProcessLauncher
{
    public void launch() throws InterruptedException, IOException;
}

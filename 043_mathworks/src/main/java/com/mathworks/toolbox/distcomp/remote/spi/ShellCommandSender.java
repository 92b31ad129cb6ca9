package com.mathworks.toolbox.distcomp.remote.spi;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.ShellFuture;

/**
 * Interface indicating that a class is able to send a shell command to a remote
 * computer.
 */
public interface ShellCommandSender extends Protocol {

    /**
     * Starts the subprocess represented by the specified command on the specified host.
     * 
     * @param command the command to execute remotely.
     * @param host the host to execute the remote command on.
     * @param protocolParameters the protocol parameters to use with the running
     *        subprocess.
     * @return a Future object representing the running subprocess.
     * @throws DispatchException if there is a failure to dispatch the command.
     */
    ShellFuture sendAndRun(final ShellCommand command, final String host, final ParameterMap protocolParameters)
            throws DispatchException;

}

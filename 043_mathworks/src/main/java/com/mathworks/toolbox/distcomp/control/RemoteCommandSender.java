/*
 * Declares how a remote command is delivered to a host's port and its results returned.
 */
package com.mathworks.toolbox.distcomp.control;

public interface RemoteCommandSender {
    /**
     * Any failure reaches callers as a checked Exception.
     */
    RemoteCommandResults sendAndRunCommand(RemoteCommand command, String hostName, int port) throws Exception;
}

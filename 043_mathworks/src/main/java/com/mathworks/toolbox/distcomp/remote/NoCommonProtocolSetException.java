package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

/**
 * Thrown when two or more commands need to be run on the same host(s) but
 * the host platform or chosen platform types have no protocol sets in common
 * that support ALL of the commands.
 */
public final class NoCommonProtocolSetException extends RemoteExecutionException
{
    public NoCommonProtocolSetException(Set<Class<? extends Command>> commandTypes)
    {
        // Reported under ErrorCode.CONNECT. The message lists the command types through the set's
        // toString.
        super(ErrorCode.CONNECT, createMessage(commandTypes));
    }

    private static String createMessage(Set<Class<? extends Command>> commandTypes)
    {
        return "No common protocol set can handle all of " + commandTypes;
    }
}

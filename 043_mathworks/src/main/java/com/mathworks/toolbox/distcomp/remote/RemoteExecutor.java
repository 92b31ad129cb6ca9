package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

import java.util.List;
import java.util.Set;

/**
 * Responsible for scheduling a {@link Command} to be executed.
 * 
 * <p>
 * The order in which the command will be run will depend on the protocol that
 * the host has been configured to use. If the protocols associated with the
 * host to do not match the command, default associations are used.
 * </p>
 * 
 */
public final class RemoteExecutor {

    /**
     * Cannot be instantiated.
     */
    private RemoteExecutor() {
    }

    /**
     * For a given {@link Command} and {@link Host} get the required
     * {@link Parameter}.
     * 
     * @param commandClass The command class 
     * @param host The preferred host for performing the operation.
     * @return The parameter set.
     * @throws NoMatchingProtocolException when the command class and or host is invalid.
     */
    public static Set<Parameter<?>> getParameters(Class<? extends Command> commandClass, Host host)
            throws NoMatchingProtocolException {
        // Uses the same choice as execute, so the parameters match the protocol that would run the
        // command.
        return chooseProtocolToUse(commandClass, host).getParameters();
    }

    /**
     * Schedules the {@link Command} to be executed on the specified {@link Host}.
     * The order in which the command will be run will depend on the protocol
     * that the host has been configured to use. If the protocols associated
     * with the host to do not match the command, default associations are used.
     * 
     * @param command The command to be executed.
     * @param host The host on which the command is to run.
     * @param parameterMap The map of parameters to be used by the command.
     * @return <code>Future</code> that represents the result of the operation.
     * @throws NoMatchingProtocolException when the command class and or host is invalid.
     * @throws DispatchException when the command cannot be executed.
     */
    public static Future execute(Command command, Host host, ParameterMap parameterMap)
    throws DispatchException, NoMatchingProtocolException {
        // Host may be null for the choice itself, but host.getHostname below then fails.
        Protocol protocol = chooseProtocolToUse(command.getClass(), host);
        // The protocol receives the copy, not the caller's map.
        ParameterMap parameterMapCopy = parameterMap.createCopy();
        return protocol.execute(command, host.getHostname(), parameterMapCopy);
    }

    /**
     * Choose the protocol to use for the {@link Host}. The order in which the
     * command will be run will depend on the protocol that the host has been configured to use. If
     * the protocols associated with the host to do not match the command, default associations are
     * used.
     * 
     * @param commandClass The class of command.
     * @param host The host on which to run the command.
     * @return The instance of the <code>Protocol</code> for the command and host.
     * @throws NoMatchingProtocolException when the command class and or host is invalid.
     */
    public static Protocol chooseProtocolToUse(Class<? extends Command> commandClass, Host host) throws NoMatchingProtocolException {
        // This call already throws when nothing is registered, so the catch below only covers an
        // empty list.
        List<Protocol> protocols = ProtocolProvider.getInstance().getProtocolsForCommandAndHost(commandClass, host);
        try {
            // The list is in order of preference, so take the first item.
            return protocols.get(0);
        } catch (IndexOutOfBoundsException e) {
            throw new NoMatchingProtocolException(commandClass);
        }
    }
}

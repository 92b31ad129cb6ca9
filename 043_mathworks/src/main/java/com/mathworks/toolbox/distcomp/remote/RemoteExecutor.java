package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.util.Collections;
import java.util.LinkedHashSet;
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

    /**
     * The parameters of the protocols that run the command types on hosts of the platform: for
     * each type the protocol that {@link #selectProtocol} picks. The protocols are those this
     * client registers, so the platform type does not narrow them.
     *
     * @throws NoCommonProtocolSetException when no protocol is registered for one of the types
     */
    public static ParameterSet getParameterSet(PathUtils.PlatformType platformType,
                                               Set<Class<? extends Command>> commandTypes)
            throws NoCommonProtocolSetException {
        final Set<Parameter<?>> parameters = new LinkedHashSet<Parameter<?>>();
        for (Class<? extends Command> commandType : commandTypes) {
            try {
                parameters.addAll(chooseProtocolToUse(commandType, null).getParameters());
            } catch (NoMatchingProtocolException e) {
                throw new NoCommonProtocolSetException(commandTypes);
            }
        }
        return new ParameterSet(parameters.toArray(new Parameter<?>[parameters.size()]));
    }

    /**
     * The protocol that runs the command type on hosts of the platform: the preferred one this
     * client registers for it.
     *
     * @throws NoCommonProtocolSetException when no protocol is registered for the type
     */
    public static Protocol selectProtocol(Class<? extends Command> commandType,
                                          PathUtils.PlatformType platformType)
            throws NoCommonProtocolSetException, NoMatchingProtocolOptionsException {
        try {
            return chooseProtocolToUse(commandType, null);
        } catch (NoMatchingProtocolException e) {
            final Set<Class<? extends Command>> commandTypes = Collections.<Class<? extends Command>>singleton(commandType);
            throw new NoCommonProtocolSetException(commandTypes);
        }
    }

    /**
     * Schedules the {@link Command} on the named host of the platform, through the protocol that
     * {@link #selectProtocol} picks, with a copy of the parameters.
     */
    public static Future execute(Command command, String host, ParameterMap parameterMap,
                                 PathUtils.PlatformType platformType)
            throws DispatchException, NoMatchingProtocolException, NoCommonProtocolSetException {
        return chooseProtocolToUse(command.getClass(), null).execute(command, host, parameterMap.createCopy());
    }
}

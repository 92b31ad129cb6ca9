package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of {@link ShellCommandSender} that uses JSch to send a
 * {@link ShellCommand} then return a {@link JSchShellFuture}.
 */
public final class JSchShellSender
    implements ShellCommandSender 
{
    /** The substring used to identify this protocol, "jschshell". */
    private static final String PROTOCOL_NAME = "jschshell";
    private static final String PROTOCOL_TYPE = "ssh";

    private static final Set<Parameter<?>> PARAMETERS;
    static {
        // LinkedHashSet keeps this insertion order. The set is wrapped read-only, so getParameters
        // can return the same instance every time.
        final Set<Parameter<?>> params = new LinkedHashSet<Parameter<?>>();
        params.add(JSchParameter.JSCH_CREDENTIAL);
        params.add(JSchParameter.STRICT_HOST_KEY_CHECKING);
        params.add(JSchParameter.KNOWN_HOSTS);
        params.add(JSchParameter.PORT);
        PARAMETERS = Collections.unmodifiableSet(params);
    }

    /**
     * @return a {@link Set} of {@link Parameter} instances that is never null.
     */
    @Override
    public Set<Parameter<?>> getParameters() {
        return PARAMETERS;
    }

    /**
     * @return a non-null string representing the protocol handled by the
     * instance.
     */
    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    /**
     * @return a non-null string representing the type of Protocol
     */
    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    @Override
    public Class<? extends Command> getCommandClass() {
        return ShellCommand.class;
    }

    /**
     * Execute the given {@code command}.
     * <p>
     * @param command {@link ShellCommand} to execute on the
     * {@code host}
     * @param host not <code>null</code>
     * @param params not <code>null</code>, must match
     * {@link #getParameters()} exactly.
     * @return {@link JSchShellFuture} that tracks the execution started
     *         on the {@code host}.
     */
    public JSchShellFuture sendAndRun(final ShellCommand command,
                                      final String host,
                                      final ParameterMap params) 
        throws DispatchException {

        // Rejects a map that does not match these parameters before any connection is attempted.
        params.checkParameters(PARAMETERS);

        // Joins the arguments with single spaces and no quoting. For example, ["ls", "-l", "/tmp"]
        // becomes "ls -l /tmp", and an empty list gives "".
        final List<String> commandCharVector = command.getCommand();
        final StringBuilder commandBuffer = new StringBuilder();
        for (final Iterator<String> itr = commandCharVector.iterator(); itr.hasNext(); ) {
            commandBuffer.append(itr.next());
            if (itr.hasNext()) {
                commandBuffer.append(" ");
            }
        }
        final String commandString = commandBuffer.toString();

        // Names the worker thread and prefixes log lines. For example, host "node1" gives "node1
        // ls -l /tmp".
        final String logIDString = host + " " + commandString;
        try {
            // Session creation can throw JSchException before any future exists; it is rewrapped
            // with the log identifier.
            final Session session = JSchProtocolHelper.createJSchSession(host, params);
            final JSchShellFuture future = JSchShellFuture.createJSchShellFuture(session, commandString, logIDString);
            Logger.LOGGER.fine(logIDString + ": started");
            return future;
        } catch (JSchException ex) {
            throw new ProtocolDispatchException(logIDString + ": Process could not start", ex);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Future execute(Command command, String host, ParameterMap params) throws DispatchException {
        // Any Command other than ShellCommand fails here with ClassCastException.
        return sendAndRun((ShellCommand)command, host, params);
    }

    @Override
    public boolean hasCredential() {
        return JSchParameter.hasCredential();
    }

    @Override
    public CredentialParameter getCredentialParameter() {
        return JSchParameter.getCredentialParameter();
    }

    @Override
    public CredentialDescription getDefaultCredentialDescription() {
        return JSchParameter.getDefaultCredentialDescription();
    }
}

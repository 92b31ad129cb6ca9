/*
 * Registers an scp-style copy over JSch with the remote-dispatch SPI. It reports its protocol
 * name, protocol type, accepted parameters and command class, and it turns a CopyCommand into a
 * running CopyFuture. copyFile checks the request and opens a JSch session through
 * JSchProtocolHelper. It then hands that session to JSchCopyToFuture or JSchCopyFromFuture
 * according to the copy direction, and each of those runs its own worker thread. All credential
 * queries go to JSchParameter.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CopyFuture;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.FileCopier;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class JSchCopier implements FileCopier {

    private static final String PROTOCOL_NAME = "jschcopy";
    private static final String PROTOCOL_TYPE = "scp";
    /**
     * Set of parameters this protocol accepts. It is filled once in the static block, keeps
     * insertion order through LinkedHashSet, and is shared read-only by every caller.
     */
    private static final Set<Parameter<?>> PARAMETERS;
    
    static {
        final Set<Parameter<?>> parameters = new LinkedHashSet<>();
        parameters.add(JSchParameter.JSCH_CREDENTIAL);
        parameters.add(JSchParameter.STRICT_HOST_KEY_CHECKING);
        parameters.add(JSchParameter.KNOWN_HOSTS);
        parameters.add(JSchParameter.PORT);
        PARAMETERS = Collections.unmodifiableSet(parameters);
    }
  
    @Override
    public Set<Parameter<?>> getParameters() {
        return PARAMETERS;
    }

    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }
  
    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }
  
    @Override
    public Class<? extends Command> getCommandClass() {
        return CopyCommand.class;
    }

    /**
     * Returns as soon as the worker thread has started; the copy itself finishes later and is
     * observed through the returned future.
     */
    @Override
    public CopyFuture copyFile(final CopyCommand command, final String address, final ParameterMap parameters) 
                                                                                        throws DispatchException {
        // The prefix is built before any checks so that every error and log line for this copy
        // names the source and destination in transfer order.
        final String errMessagePrefix;
        if (command.getDirection().equals(CopyCommand.Direction.COPY_TO_REMOTE)) {    
            errMessagePrefix = "Copy " + command.getLocalFile() + " to " + address + ":" 
                                                                          + command.getRemoteFile();
            // Only an upload needs an existing local file. For a download the local path is a
            // target and may not exist yet.
            if (!command.getLocalFile().exists()) {
                final String errMessage = errMessagePrefix + ": local file " + command.getLocalFile()
                                                                           + " does not exist.";
                throw new ProtocolDispatchException(errMessage);    
            }
        } else {
            // copy from remote
            errMessagePrefix = "Copy " + address + ":" + command.getRemoteFile() + " to " 
                                                                                 + command.getLocalFile();
        }
    
        // The call checks the supplied map against PARAMETERS before any network work is done.
        parameters.checkParameters(PARAMETERS);
    
        try {
            // The session is only created here. Each future's factory connects it and disconnects
            // it again if its own setup fails.
            final Session session = JSchProtocolHelper.createJSchSession(address, parameters);

            final CopyFuture copyFuture;
            if (command.getDirection().equals(CopyCommand.Direction.COPY_TO_REMOTE)) {
                copyFuture = JSchCopyToFuture.createJschCopyToFuture(session, command.getLocalFile(), 
                                                                              command.getRemoteFile(), 
                                                                              errMessagePrefix);
            } else {
                copyFuture = JSchCopyFromFuture.createJschCopyFromFuture(session, command.getLocalFile(), 
                                                                                  command.getRemoteFile(), 
                                                                                  errMessagePrefix);
            }
            Logger.LOGGER.fine(errMessagePrefix + ": started");
            return copyFuture;

        } catch (final JSchException ex) {
            // JSch failures during session creation, connection or future setup are wrapped so
            // that callers see a single DispatchException type, with the original exception as the
            // cause.
            throw new ProtocolDispatchException(errMessagePrefix + ": could not start ", ex);
        }
    }

    @Override
    public Future execute(final Command command, final String address, final ParameterMap parameters)
                                                                                        throws DispatchException {
        // The cast relies on callers passing the type reported by getCommandClass. Any other
        // Command type fails with ClassCastException.
        final CopyCommand copyCommand = (CopyCommand) command;
        return copyFile(copyCommand, address, parameters);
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

package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.CopyCommand;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.LocalProcessFailedException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.spi.FileCopier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Class for copying files to and from remote machines using rcp.
 */
public final class RcpCopier implements FileCopier {
    private final static String PROTOCOL_NAME = "rcp";
    private static final String PROTOCOL_TYPE = "rcp";

    /** Constant holding the list of parameters necessary for sending the command. */
    private final static Set<Parameter<?>> KEYS;

    static {
        // LinkedHashSet keeps insertion order, so KEYS iterates in the order added here.
        final Set<Parameter<?>> tempKeys = new LinkedHashSet<Parameter<?>>();
        tempKeys.add(RcpParameter.SOURCE_USER);
        tempKeys.add(RcpParameter.DESTINATION_USER);
        tempKeys.add(ShellParameter.FREE_FORM_PARAMETERS);
        tempKeys.add(ShellParameter.LOCAL_ENVIRONMENT);
        tempKeys.add(RcpParameter.RCP_COMMAND);

        // Make the set read-only
        KEYS = Collections.unmodifiableSet(tempKeys);
    }

    public static class RcpParameter<V> extends ParameterImpl<V> {

        private enum Key implements Parameter.PersistentKey {
            SOURCE_USER, DESTINATION_USER, RCP_COMMAND
        }

        /**
         * The username to use when copying from the remote host (${user} vs an explicit username
         * such as "joe")
         */
        public static final Parameter<String> SOURCE_USER = new RcpParameter<String>(Key.SOURCE_USER, false, false,
                String.class, System.getProperty("user.name"));

        /**
         * The username to use when copying to the remote host (${user} vs an explicit username such
         * as "joe")
         */
        public static final Parameter<String> DESTINATION_USER = new RcpParameter<String>(Key.DESTINATION_USER, false,
                true, String.class, System.getProperty("user.name"));

        /** The rcp command to use */
        public static final Parameter<String> RCP_COMMAND = new RcpParameter<String>(Key.RCP_COMMAND, false, false,
                String.class, "rcp");

        /**
         * Of the three parameters, only DESTINATION_USER is compulsory. SOURCE_USER and
         * DESTINATION_USER suggest the local "user.name" system property.
         */
        private RcpParameter(final Parameter.PersistentKey key, final boolean fixed, final boolean compulsory,
                final Class<V> type, final V suggestedValue) {
            super(key, fixed, compulsory, type, suggestedValue);
        }
    }

    // //////////////////////////////////////////////////////////////
    // Implementation of abstract members

    public Set<Parameter<?>> getParameters() {
        return KEYS;
    }

    @Override
    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    @Override
    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    public Class<? extends Command> getCommandClass() {
        return CopyCommand.class;
    }

    /**
     * Create the remote file specifier for rcp.
     * 
     * @param remoteMachine
     *            the remote host
     * @param filename
     *            the filename of the remote file
     * @param name
     *            username to use
     * @return the remote file specifier for rcp
     */
    private String createRemoteSpecifier(final String remoteMachine, final String filename, final Parameter<String> name,
            final ParameterMap params) {
        // Builds e.g. joe@node1:"/tmp/a b" for user "joe", host "node1" and file "/tmp/a b". A
        // null username leaves out the "joe@" part. The quotes are part of the argument given to
        // rcp.
        final StringBuilder specifier = new StringBuilder();
        final String username = params.get(name);
        if (username != null) {
            specifier.append(username).append("@");
        }
        specifier.append(remoteMachine).append(":\"").append(filename).append("\"");
        return specifier.toString();

    }

    /**
     * Create the local file specifier for rcp. For rcp the local file specifier is just the local
     * filename.
     * 
     * @param file
     *            the local File
     * @return the local file specifier for rcp
     */
    private String createLocalSpecifier(final File file) {
        return file.toString();
    }

    /***********************************************************************************************
     * Main worker method for this class. Runs the given copy command for the given machine.
     * 
     * @param command
     *            CopyCommand object representing the command to run
     * @param hostname
     *            name of the target worker
     * @param params
     *            ParameterMap containing parameters for sending the command
     * @return future representing the started copy
     */
    public ProcessCopyFuture copyFile(final CopyCommand command, final String hostname, final ParameterMap params)
            throws InvalidValueException, LocalProcessFailedException, //
            ProtocolDispatchException {
        final List<String> commandStr = new ArrayList<String>();

        // rcp command
        String rcpCommand = params.get(RcpParameter.RCP_COMMAND);
        // An unset value falls back to the bare name "rcp", resolved through PATH and not checked.
        // An explicit value must name an existing local file.
        if (rcpCommand == null) {
            rcpCommand = RcpParameter.RCP_COMMAND.getSuggestedValue();
        } else {
            // Check for absolute path
            if (!new File(rcpCommand).exists()) {
                throw new InvalidValueException("Cannot find specified rcp command '" + rcpCommand
                        + "' on local machine.");
            }
        }
        commandStr.add(rcpCommand);

        // recurse file trees
        if (command.getLocalFile().exists() && command.getLocalFile().isDirectory()) {
            // Recursion is requested for an existing local directory. It is requested for every
            // download, because the remote source is not inspected.
            commandStr.add("-r");
        } else if (command.getDirection().equals(CopyCommand.Direction.COPY_FROM_REMOTE)) {
            commandStr.add("-r");
        }

        // free form
        final String freeFormString = params.get(ShellParameter.FREE_FORM_PARAMETERS);
        if (freeFormString != null) {
            // Each option separated by spaces is passed as its own argument.
            for (final String freeFormArg : freeFormString.trim().split("\\s+")) {
                if (!freeFormArg.isEmpty()) {
                    commandStr.add(freeFormArg);
                }
            }
        }

        // Source comes before destination. Only an upload checks that the local file exists; a
        // download leaves missing paths to rcp.
        if (command.getDirection().equals(CopyCommand.Direction.COPY_TO_REMOTE)) {
            final File localFile = command.getLocalFile();
            if (!localFile.exists()) {
                throw new ProtocolDispatchException(hostname + ": local file " + command.getLocalFile()
                        + " does not exist.");
            }

            final String remoteFile = command.getRemoteFile();

            commandStr.add(createLocalSpecifier(localFile));
            // An upload uses DESTINATION_USER and a download uses SOURCE_USER, each for the remote
            // side.
            commandStr.add(createRemoteSpecifier(hostname, remoteFile, RcpParameter.DESTINATION_USER, params));
        } else {
            final String remoteFile = command.getRemoteFile();
            final File localFile = command.getLocalFile();

            commandStr.add(createRemoteSpecifier(hostname, remoteFile, RcpParameter.SOURCE_USER, params));
            commandStr.add(createLocalSpecifier(localFile));
        }

        final StringBuilder loggingCommand = new StringBuilder();
        for (final String arg : commandStr) {
            loggingCommand.append(arg).append(" ");
        }

        // Build the process
        final ProcessBuilder pb = new ProcessBuilder(commandStr);

        // Do local environment stuff
        final Environment env = params.get(ShellParameter.LOCAL_ENVIRONMENT);
        if (env != null) {
            if (env.clearBeforeSetting()) {
                pb.environment().clear();
            }
            // Given entries override inherited variables of the same name.
            for (final String key : env.keySet()) {
                pb.environment().put(key, env.get(key));
            }
        }

        try {
            final Process rslt = pb.start();
            final ProcessCopyFuture aCopyFuture = new ProcessCopyFuture(rslt, loggingCommand.toString(), hostname);

            // Log success
            Logger.LOGGER.fine(hostname + " " + loggingCommand.toString() + " started");

            return aCopyFuture;
        } catch (final IOException ex) {
            // commandStr holds no credential, so it is reported unmasked.
            throw new LocalProcessFailedException("Process could not start", ex, commandStr);
        }
    }

    public Future execute(final Command command, final String hostname, final ParameterMap parameters)
            throws DispatchException {
        // A command that is not a CopyCommand fails with ClassCastException.
        return copyFile((CopyCommand) command, hostname, parameters);
    }

    public boolean hasCredential() {
        // rcp takes no credential, so the credential parameter and default description below are
        // null.
        return false;
    }

    public CredentialParameter getCredentialParameter() {
        return null;
    }

    public CredentialDescription getDefaultCredentialDescription() {
        return null;
    }

}

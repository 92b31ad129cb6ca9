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

/** File copier that runs the Windows rcp command as a local process.
 */
public final class WindowsRcpCopier implements FileCopier {
    /**
     * Protocol name and type are both "rcp".
     */
    private static final String PROTOCOL_NAME = "rcp";
    private static final String PROTOCOL_TYPE = "rcp";
    private static final Set<Parameter<?>> KEYS;

    static {
        // LinkedHashSet keeps insertion order, so getParameters reports the keys in this order.
        // The set is wrapped unmodifiable because the same static instance is handed to every
        // caller.
        LinkedHashSet<Parameter<?>> keys = new LinkedHashSet<Parameter<?>>();
        keys.add(WindowsRcpParameter.SOURCE_USER);
        keys.add(WindowsRcpParameter.DESTINATION_USER);
        keys.add(ShellParameter.FREE_FORM_PARAMETERS);
        keys.add(ShellParameter.LOCAL_ENVIRONMENT);
        keys.add(WindowsRcpParameter.RCP_COMMAND);
        keys.add(WindowsRcpParameter.BINARY_MODE);
        keys.add(WindowsRcpParameter.HIDDEN_FILES);
        KEYS = Collections.unmodifiableSet(keys);
    }

    public Set<Parameter<?>> getParameters() {
        return KEYS;
    }

    public String getProtocolName() {
        return PROTOCOL_NAME;
    }

    public String getProtocolType() {
        return PROTOCOL_TYPE;
    }

    public Class<? extends Command> getCommandClass() {
        return CopyCommand.class;
    }

    /**
     * Both user names default to the user.name property of this JVM, read once when the class
     * loads.
     */
    public static class WindowsRcpParameter<V> extends ParameterImpl<V> {
        /** Enum for persistent keys */
        private enum PersistentKey implements Parameter.PersistentKey {
            SOURCE_USER,
            DESTINATION_USER,
            RCP_COMMAND,
            BINARY_MODE,
            HIDDEN_FILES,
        }

        /** Source user name */
        public static final Parameter<String> SOURCE_USER = new WindowsRcpParameter<String>(PersistentKey.SOURCE_USER, false, false, String.class, System.getProperty("user.name"));

        /** Destination user name */
        public static final Parameter<String> DESTINATION_USER = new WindowsRcpParameter<String>(PersistentKey.DESTINATION_USER, false, true, String.class, System.getProperty("user.name"));

        /** RCP command */
        public static final Parameter<String> RCP_COMMAND = new WindowsRcpParameter<String>(PersistentKey.RCP_COMMAND, false, false, String.class, "rcp");

        /** Binary mode */
        public static final Parameter<Boolean> BINARY_MODE = new WindowsRcpParameter<Boolean>(PersistentKey.BINARY_MODE, false, false, Boolean.class, true);

        /** Ensures that all hidden files in the copy are copied */
        public static final Parameter<Boolean> HIDDEN_FILES = new WindowsRcpParameter<Boolean>(PersistentKey.HIDDEN_FILES, false, false, Boolean.class, true);

        /**
         * Construct with persistent key, flags, value type and suggested value.
         *
         * @param pKey     The persistent key
         * @param required If true, the parameter is required by the plugin
         */
        private WindowsRcpParameter(final Parameter.PersistentKey pKey, final boolean required, final boolean sensitive, final Class<V> type, final V sDefault) {
            super(pKey, required, sensitive, type, sDefault);
        }
    }

    public WindowsRcpCopier() {
    }

    /**
     * Builds "host.user:path". For example host "node1", user "alice" and path "/tmp/x" give
     * "node1.alice:/tmp/x". The user comes from the map, or else from the parameter's suggested
     * value.
     */
    private String createRemoteSpecifier(final String host, final String remoteLocation, final Parameter<String> user, final ParameterMap parameters) {
        StringBuilder remoteSpecifier = new StringBuilder();
        String userString = parameters.getOrSuggest(user);
        remoteSpecifier.append(host);
        remoteSpecifier.append(".");
        remoteSpecifier.append(userString);
        remoteSpecifier.append(":");
        remoteSpecifier.append(remoteLocation);
        return remoteSpecifier.toString();
    }

    private String createLocalSpecifier(final File local) {
        return local.toString();
    }

    public ProcessCopyFuture copyFile(final CopyCommand command, final String host, final ParameterMap parameters) throws InvalidValueException, LocalProcessFailedException, ProtocolDispatchException {
        List<String> rcpArguments = new ArrayList<String>();

        //Use the rcp command given in the parameters, if any
        String rcp = parameters.get(WindowsRcpParameter.RCP_COMMAND);
        // Only a command given in the parameters is checked for existence. The default "rcp" is
        // passed unchecked, so if it cannot be found the failure shows up as
        // LocalProcessFailedException when the process starts.
        if (rcp == null) {
            //If not specified use default
            rcp = WindowsRcpParameter.RCP_COMMAND.getSuggestedValue();
        } else {
            //If the user has specified rcp, then check it exists
            if (!new File(rcp).exists()) {
                throw new InvalidValueException("Cannot find specified rcp command '" + rcp + "' on local machine.");
            }
        }

        //Add the command to the arguments list
        rcpArguments.add(rcp);

        // Add binary mode flag
        if (parameters.getOrSuggest(WindowsRcpParameter.BINARY_MODE)) {
            rcpArguments.add("-b");
        }

        // Add hidden file flag
        if (parameters.getOrSuggest(WindowsRcpParameter.HIDDEN_FILES)) {
            rcpArguments.add("-h");
        }

        // Add the recursive flag for local directories and for all copies from remote
        if (command.getLocalFile().exists() && command.getLocalFile().isDirectory()) {
            rcpArguments.add("-r");
        } else if (command.getDirection().equals(CopyCommand.Direction.COPY_FROM_REMOTE)) {
            rcpArguments.add("-r");
        }

        // Append any free form parameters that the user has supplied
        String freeFormParams = parameters.get(ShellParameter.FREE_FORM_PARAMETERS);
        // Each option separated by spaces is added as its own argument.
        if (freeFormParams != null) {
            for (final String freeFormParam : freeFormParams.trim().split("\\s+")) {
                if (!freeFormParam.isEmpty()) {
                    rcpArguments.add(freeFormParam);
                }
            }
        }

        // Now add the source and destination directories (order depends on direction of copy)
        if (command.getDirection().equals(CopyCommand.Direction.COPY_TO_REMOTE)) {
            // Only a copy to remote needs the local file to exist, because a copy from remote
            // writes to it.
            File localFile = command.getLocalFile();
            if (!localFile.exists()) {
                throw new ProtocolDispatchException(host + ": local file " + command.getLocalFile() + " does not exist.");
            }

            // Copy to remote, swap over src and dest
            String destinationLocation = command.getRemoteFile();
            rcpArguments.add(createLocalSpecifier(localFile));
            rcpArguments.add(createRemoteSpecifier(host, destinationLocation, WindowsRcpParameter.DESTINATION_USER, parameters));
        } else {
            // Copy from remote
            String sourceLocation = command.getRemoteFile();
            File localFile = command.getLocalFile();
            rcpArguments.add(createRemoteSpecifier(host, sourceLocation, WindowsRcpParameter.SOURCE_USER, parameters));
            rcpArguments.add(createLocalSpecifier(localFile));
        }

        // Construct a user friendly string representing the command being used
        StringBuilder commandString = new StringBuilder();
        // This string is used only for the log and the future. Each argument is followed by a
        // space, including the last, and no quoting is applied. The process itself receives the
        // list.
        for (String s : rcpArguments) {
            commandString.append(s);
            commandString.append(" ");
        }

        // Now create the process
        ProcessBuilder processBuilder = new ProcessBuilder(rcpArguments);

        // Allow the user to set any given environment variables
        Environment variables = parameters.get(ShellParameter.LOCAL_ENVIRONMENT);
        if (variables != null) {
            // Clear the environment if required
            if (variables.clearBeforeSetting()) {
                // Clearing happens before the puts. With clearBeforeSetting, only the listed
                // variables reach rcp. Otherwise they are added to the inherited environment or
                // override it.
                processBuilder.environment().clear();
            }

            // Set all the variables which the user has indicated they want included
            for (String variable : variables.keySet()) {
                processBuilder.environment().put(variable, variables.get(variable));
            }
        }

        // Create a future representing the local process
        try {
            Process process = processBuilder.start();
            ProcessCopyFuture processFuture = new ProcessCopyFuture(process, commandString.toString(), host);

            // Log starting process at the fine level
            Logger.LOGGER.fine(host + " " + commandString.toString() + " started");
            return processFuture;
        } catch (IOException ioe) {
            // A failure to start, such as an executable that cannot be found, is reported along
            // with the full argument list.
            throw new LocalProcessFailedException("Process could not start", ioe, rcpArguments);
        }
    }

    public Future execute(final Command command, final String host, final ParameterMap parameters) throws DispatchException {
        // The cast relies on callers sending only the type named by getCommandClass. Any other
        // command type throws ClassCastException.
        return copyFile((CopyCommand)command, host, parameters);
    }

    /**
     * This protocol takes no credential, so the credential accessors below return null.
     */
    public boolean hasCredential() {
        return false;
    }

    public CredentialParameter getCredentialParameter() {
        return null;
    }

    public CredentialDescription getDefaultCredentialDescription() {
        return null;
    }
}

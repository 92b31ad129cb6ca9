/*
 * Runs a ShellCommand on a remote Windows host by starting psexec indirectly. sendAndRun checks
 * the parameter map, builds the psexec arguments from the credential, free-form options and
 * command, and writes a small batch file to the temp directory. It then starts cmd.exe on that
 * file, passing the psexec path, host, argument string and two temp output paths as environment
 * variables. The batch file redirects remote output into those temp files, which the returned
 * PsexecShellFuture reads back while it tracks only the local cmd.exe process. Every command line
 * that goes into logs, exceptions or the future's name passes through hidePassword first.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialException;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.EmptyCredential;
import com.mathworks.toolbox.distcomp.remote.EmptyCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.LocalProcessFailedException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterNotAllowedException;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.RequiredParameterMissingException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.UsernamePasswordCredential;
import com.mathworks.toolbox.distcomp.remote.UsernamePasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PsexecShellSender implements ShellCommandSender {
    private final static String         PROTOCOL_NAME = "psexec";
    private static final String         PROTOCOL_TYPE = "psexec";

    /**
     * Serves both as the option written before the password and as the marker hidePassword
     * searches for, so changing it changes both.
     */
    private final static String         PASSWORD_KEY = "-p";

    /** Constant holding the list of parameters necessary for sending the command. */
    private final static Set<Parameter<?>>     PARAMETERS;
    static {
        // LinkedHashSet keeps the insertion order, and the set is wrapped unmodifiable so callers
        // of getParameters cannot alter it.
        final Set<Parameter<?>> parameters = new LinkedHashSet<Parameter<?>>();
        parameters.add(PsexecParameter.PSEXEC_COMMAND);
        parameters.add(PsexecParameter.PSEXEC_CREDENTIAL);
        parameters.add(ShellParameter.FREE_FORM_PARAMETERS);
        parameters.add(ShellParameter.LOCAL_ENVIRONMENT);
        PARAMETERS = Collections.unmodifiableSet(parameters);
    }

    public static class PsexecParameter<V> extends ParameterImpl<V> {

        public static final CredentialParameter PSEXEC_CREDENTIAL;

        public static final Parameter<String>   PSEXEC_COMMAND;

        private enum PsexecPersistentKey implements Parameter.PersistentKey {
            PSEXEC_COMMAND, PSEXEC_CREDENTIAL
        }

        private PsexecParameter(final Parameter.PersistentKey key, final boolean fixed, final Class<V> type,
                final V suggestedValue) {
            super(key, fixed, false, type, suggestedValue);
        }

        static {
            // These two descriptions match the only credential kinds sendAndRun accepts; any other
            // Credential makes it throw CredentialException.
            final Set<CredentialDescription> availableCredentials = new LinkedHashSet<CredentialDescription>();
            availableCredentials.add(EmptyCredentialDescription.INSTANCE);
            availableCredentials.add(UsernamePasswordCredentialDescription.INSTANCE);
            PSEXEC_CREDENTIAL = new CredentialParameter(PsexecPersistentKey.PSEXEC_CREDENTIAL, Collections
                    .unmodifiableSet(availableCredentials));
            // The default is a bare name with no path, so it is only found if cmd.exe can locate
            // it on the search path.
            PSEXEC_COMMAND = new PsexecParameter<String>(PsexecPersistentKey.PSEXEC_COMMAND, false, String.class,
                    "psexec.exe");
        }
    }

    // //////////////////////////////////////////////////////////////
    // Implementation of abstract members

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

    public Class<? extends Command> getCommandClass() {
        return ShellCommand.class;
    }

    /***********************************************************************************************
     * Main worker method for this class. Runs the given shell command on the specified machine.
     * 
     * @param command
     *            ShellCommand object representing the command to run
     * @param hostname
     *            name of the target worker
     * @param params
     *            ParameterMap containing parameters for sending the command
     * @return future representing the started command
     */
    public PsexecShellFuture sendAndRun(final ShellCommand command, final String hostname, final ParameterMap params)
            throws InvalidValueException, LocalProcessFailedException, //
            ParameterNotAllowedException, RequiredParameterMissingException, CredentialException {
        // The map is checked against PARAMETERS before any argument, file or process is created.
        params.checkParameters(PARAMETERS);

        // Record the command line for our report
        final List<String> cmdLine = new ArrayList<String>();

        // Build the Psexec commandline parameters
        // executable
        String psexecCmd = params.get(PsexecParameter.PSEXEC_COMMAND);
        // Only an explicitly configured executable is checked for existence; the suggested default
        // is used unchecked.
        if (psexecCmd == null) {
            psexecCmd = PsexecParameter.PSEXEC_COMMAND.getSuggestedValue();
        } else {
            // Check for absolute path
            if (!new File(psexecCmd).exists()) {
                throw new InvalidValueException("Cannot find specified executable '" + psexecCmd
                        + "' on local machine.");
            }
        }
        // Forward slashes become backslashes because the path is run by cmd.exe from the batch
        // file.
        psexecCmd = PathUtils.Separator.BACKSLASH.convertSeparators(psexecCmd);

        // username/password
        final Credential cred = params.get(PsexecParameter.PSEXEC_CREDENTIAL);
        // A null credential fails both instanceof tests and so reaches the CredentialException
        // with "null" in its message.
        if (!(cred instanceof EmptyCredential)) {
            if (cred instanceof UsernamePasswordCredential) {
                final UsernamePasswordCredential pc = (UsernamePasswordCredential) cred;
                final String username = pc.getParameterMap().get(UsernamePasswordCredentialDescription.USERNAME);
                final Password password = pc.getParameterMap().get(UsernamePasswordCredentialDescription.PASSWORD);
                // The password must come directly after PASSWORD_KEY, because hidePassword masks
                // exactly the element that follows it.
                cmdLine.add("-u");
                cmdLine.add(username);
                cmdLine.add(PASSWORD_KEY);
                cmdLine.add(new String(password.getPassword()));
            } else {
                throw new CredentialException("Do not recognize " + cred);
            }
        }

        // free form
        final String freeFormString = params.get(ShellParameter.FREE_FORM_PARAMETERS);
        // The free-form string is stored as a single element, but since cmdLine is later joined
        // with spaces, its options still reach psexec separately.
        if (freeFormString != null) {
            cmdLine.add(freeFormString);
        }

        // remote hostname
        String remoteMachine = hostname;
        if (!hostname.contains(".")) {
            // Doesn't look like a fully-qualified hostname - try to resolve it
            // to an IP
            try {
                final InetAddress inetAddr = InetAddress.getByName(remoteMachine);
                remoteMachine = inetAddr.getHostAddress();
            } catch (final UnknownHostException e) {
                // Nothing to do - just carry on with the old value
            }
        }

        // Now the command to run: executable comes first and gets backslash separators
        final Iterator<String> iter = command.getCommand().iterator();
        // An empty command list adds nothing, so psexec would run with only the options above.
        if (iter.hasNext()) {
            cmdLine.add(PathUtils.Separator.BACKSLASH.convertSeparators(iter.next()));

            // All the other arguments are just straight strings
            while (iter.hasNext()) {
                cmdLine.add(iter.next());
            }
        }

        // Create output and error files
        File tempOut;
        File tempErr;
        File tempWrapper;
        try {
            // All three files go into the default temp directory; any failure becomes
            // LocalProcessFailedException with the masked command line.
            tempOut = File.createTempFile("stdout", ".tmp");
            tempErr = File.createTempFile("stderr", ".tmp");
            tempWrapper = File.createTempFile("wrapper", ".bat");
        } catch (final IOException ex) {
            throw new LocalProcessFailedException("Could not create temp file for output from host " + hostname, ex,
                    hidePassword(cmdLine));
        }
        // Mark files to be deleted when the jvm dies
        tempOut.deleteOnExit();
        tempErr.deleteOnExit();
        tempWrapper.deleteOnExit();

        // Write wrapper file
        // Delayed expansion inserts the variable values after cmd.exe has parsed the line,
        // so characters such as & | < > ^ in the values are passed on literally
        final String wrapperScript = "@echo off\n"
                + "setlocal EnableDelayedExpansion\n"
                + "!PSEXEC_WRAPPER_PSEXEC_COMMAND! !PSEXEC_WRAPPER_HOST! !PSEXEC_WRAPPER_REMOTE_COMMAND! > !PSEXEC_WRAPPER_TEMP_STDOUT! 2> !PSEXEC_WRAPPER_TEMP_STDERR!\n"
                + "exit\n";
        try {
            final FileWriter writer = new FileWriter(tempWrapper);
            writer.write(wrapperScript, 0, wrapperScript.length());
            writer.close();
        } catch (final IOException ex) {
            throw new LocalProcessFailedException("Could not write to wrapper file for host " + hostname, ex,
                    hidePassword(cmdLine));
        }

        // Create a persistent representation of the remote process
        final StringBuilder processName = new StringBuilder(hostname);
        // Hostname followed by the masked arguments; it becomes the future's log id.
        for (final String arg : hidePassword(cmdLine)) {
            processName.append(" ").append(arg);
        }

        // Local command that runs the wrapper script
        final List<String> localCmd = Arrays.asList("cmd.exe", "/c", "start", "/wait", "/min", tempWrapper.toString());
        final ProcessBuilder pb = new ProcessBuilder(localCmd);

        // Set and clear the LOCAL environment variables
        final Environment env = params.get(ShellParameter.LOCAL_ENVIRONMENT);
        // The caller's environment is applied first, and the PSEXEC_WRAPPER_ variables are put
        // afterwards, so they always override entries with the same names.
        if (env != null) {
            if (env.clearBeforeSetting()) {
                pb.environment().clear();
            }

            for (final String key : env.keySet()) {
                pb.environment().put(key, env.get(key));
            }
        }

        // Add the command to the environment
        // Need to concatenate all the arguments to a command string
        final StringBuilder remoteCommand = new StringBuilder();
        // Every argument gets a trailing space, e.g. ["-u","bob","-p","pw","cmd.exe"] gives "-u
        // bob -p pw cmd.exe ".
        for (final String a : cmdLine) {
            remoteCommand.append(a).append(" ");
        }

        pb.environment().put("PSEXEC_WRAPPER_PSEXEC_COMMAND", psexecCmd);
        pb.environment().put("PSEXEC_WRAPPER_HOST", "\\\\" + remoteMachine);
        pb.environment().put("PSEXEC_WRAPPER_REMOTE_COMMAND", remoteCommand.toString());
        // The batch file redirects psexec's output into these two paths, and PsexecShellFuture
        // later reads from the same files.
        pb.environment().put("PSEXEC_WRAPPER_TEMP_STDOUT", tempOut.toString());
        pb.environment().put("PSEXEC_WRAPPER_TEMP_STDERR", tempErr.toString());

        // Start the process
        Process rslt = null;
        try {
            rslt = pb.start();
        } catch (final IOException ex) {
            // An IOException whose message contains "error=2" is reported as InvalidValueException
            // naming psexecCmd; any other start failure becomes LocalProcessFailedException.
            if (ex.getMessage().contains("error=2")) {
                // error=2 means the executable was not found. Translate this exception to an
                // InvalidValueException so that clients can better deal with their
                // Psexec executable failing to run
                throw new InvalidValueException("Cannot find executable '" + psexecCmd + "'"
                        + " on local machine (either not installed or not on the path).");
            }
            throw new LocalProcessFailedException("Could not start", ex, hidePassword(cmdLine));
        }

        // Create the PsexecShellFuture
        final StringBuilder loggingCommand = new StringBuilder();
        for (final String arg : hidePassword(cmdLine)) {
            loggingCommand.append(arg).append(" ");
        }
        // The future's constructor closes the process's own streams, so output is available only
        // through the temp files.
        final PsexecShellFuture future = new PsexecShellFuture(rslt, loggingCommand.toString(), hostname, //
                tempOut, tempErr, processName.toString());
        Logger.LOGGER.fine(processName.toString() + " started");

        return future;
    }

    /**
     * The cast means a Command that is not a ShellCommand fails with ClassCastException instead of
     * a DispatchException.
     */
    public Future execute(final Command command, final String hostname, final ParameterMap parameters)
            throws DispatchException {
        return sendAndRun((ShellCommand) command, hostname, parameters);
    }

    public boolean hasCredential() {
        return true;
    }

    public CredentialParameter getCredentialParameter() {
        return PsexecParameter.PSEXEC_CREDENTIAL;
    }

    /**
     * With the empty credential as default, no -u or -p options are added unless a
     * username/password credential is configured.
     */
    public CredentialDescription getDefaultCredentialDescription() {
        return EmptyCredentialDescription.INSTANCE;
    }

    /**
     * Works on a copy and masks only the element after the first "-p". For
     * ["-u","bob","-p","secret","x"] the index is 2, so element 3 becomes "*****". A trailing "-p"
     * with nothing after it leaves the list unchanged.
     */
    private static List<String> hidePassword(final List<String> commandLine) {
        final List<String> modifiedCommandLine = new ArrayList<String>(commandLine);
        final int passwordIndex = modifiedCommandLine.indexOf(PASSWORD_KEY);
        if (passwordIndex >= 0 && modifiedCommandLine.size() > passwordIndex + 1) {
            modifiedCommandLine.set(passwordIndex + 1, "*****");
        }
        return modifiedCommandLine;
    }
}

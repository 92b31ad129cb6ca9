/*
 * Runs a shell command as a process on this machine. sendAndRun checks the parameter map against
 * LOCAL_PARAMETER_SET and builds an argument list from the shell, its flag and the command's
 * words. It then applies an optional working directory and environment, starts the process with
 * ProcessBuilder and wraps it in a ProcessShellFuture. The overloads that take a hostname first
 * require that the name refers to this machine through NetworkInfo, so execute and the
 * three-argument sendAndRun refuse other hosts before any process starts. isLocalhost offers the
 * same test publicly but turns an unresolvable name into false.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.InvalidValueException;
import com.mathworks.toolbox.distcomp.remote.LocalProcessFailedException;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterNotAllowedException;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.ProtocolDispatchException;
import com.mathworks.toolbox.distcomp.remote.RequiredParameterMissingException;
import com.mathworks.toolbox.distcomp.remote.ShellCommand;
import com.mathworks.toolbox.distcomp.remote.spi.ShellCommandSender;
import com.mathworks.toolbox.distcomp.remote.util.NetworkInfo;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Sender capable of executing a command on the local machine.
 */
public final class LocalShellSender implements ShellCommandSender {
    
    /**
     * The protocol name and type are the same string, and each is returned unchanged by its getter
     * below.
     */
    private static final String PROTOCOL_NAME = "local-shell";
    private static final String PROTOCOL_TYPE = "local-shell";
   
    /**
     * Parameters used by this sender.
     */
    public static class LocalParameter<V> extends ParameterImpl<V> {

        /**
         * Persistent keys that identify the three parameters this sender defines; each public
         * constant below is bound to one of them.
         */
        private static enum Key implements Parameter.PersistentKey {
            COMMAND,
            FLAG,
            DIRECTORY
        };

        /**
         * Shell used to run the command: "cmd" on Windows, "sh" otherwise.
         */
        public static final Parameter<String> COMMAND = PathUtils.Platform.getLocal().getPlatformType().isWindows()  ?
                new LocalParameter<>(Key.COMMAND, false,  false, String.class,  "cmd") : 
                new LocalParameter<>(Key.COMMAND, false,  false, String.class,  "sh");
        /**
         * Flag passed to the shell before the command.
         */
        public static final Parameter<String> FLAG = PathUtils.Platform.getLocal().getPlatformType().isWindows()  ?
                new LocalParameter<>(Key.FLAG, false,  false, String.class,  "/c") : 
                new LocalParameter<>(Key.FLAG, false,  false, String.class,  "-c");
        /**
         * Optional working directory. If present, the command is run in 
         * this directory.
         */
        public static final Parameter<File> DIRECTORY = 
                new LocalParameter<>(Key.DIRECTORY, false, false, File.class);
        
        /**
         * Builds a parameter with a default value; COMMAND and FLAG use it, choosing their
         * defaults from the local platform type when the class loads.
         */
        private LocalParameter(Parameter.PersistentKey key, 
                boolean allowedMultiValue, 
                boolean mustBeDefined, 
                Class<V> cls, V dflt) {
            super(key, allowedMultiValue, mustBeDefined, cls, dflt);
        }
        
        /**
         * Builds a parameter without a default value; DIRECTORY uses it, so a working directory
         * applies only when the map supplies one.
         */
        private LocalParameter(Parameter.PersistentKey key, 
                boolean allowedMultiValue, 
                boolean mustBeDefined, 
                Class<V> cls) {
            super(key,  allowedMultiValue, mustBeDefined, cls);
        }

        /**
         * Returns LocalParameter's own simple name, not the name of any subclass.
         */
        protected String getSimpleName() {
            return LocalParameter.class.getSimpleName();
        }
    }
    
    /**
     * The complete set of parameters this sender accepts; sendAndRun passes its members to
     * checkParameters, and both getters below return this set or its contents.
     */
    public static final ParameterSet LOCAL_PARAMETER_SET =
        new ParameterSet(
                LocalParameter.COMMAND,
                LocalParameter.FLAG,
                LocalParameter.DIRECTORY,
                ShellParameter.LOCAL_ENVIRONMENT);


    public ParameterSet getParameterSet() {
        return LOCAL_PARAMETER_SET;
    }

    public Set<Parameter<?>> getParameters() {
        return LOCAL_PARAMETER_SET.getParameters();
    }

    /**
     * A local process needs no login, so this reports no credential and the two methods below
     * return null to match.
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
        return ShellCommand.class;
    }

    /**
     * Runs the command without checking any host; the overload that takes a host checks it first
     * and then delegates here.
     */
    public ProcessShellFuture sendAndRun(ShellCommand command, ParameterMap parameters)
        throws ProtocolDispatchException,
               RequiredParameterMissingException,
               ParameterNotAllowedException,
               LocalProcessFailedException,
               InvalidValueException
    {
        
        //
        // Check the parameters.
        //

        parameters.checkParameters(LOCAL_PARAMETER_SET.getParameters());
        

        //
        // Use a ProcessBuilder to start the process.
        //

        // We will preserve the ordering of arguments imposed by the
        // "command" sent as a parameter.
        List<String> args = new ArrayList<>();

        // If a COMMAND has been defined, put it first in the list
        String cmd = parameters.get( LocalParameter.COMMAND );
        // When no shell value comes back, none is added and the command's first word becomes the
        // program that is run.
        if (cmd!=null) {
            args.add( cmd );
        }

        // If a FLAG has been defined, put it next in the list
        String opt = parameters.get( LocalParameter.FLAG );
        if (opt!=null) {
            args.add( opt );
        }
        
        // Now that we have the options, lets build up the command
        java.util.List<String> localCommand = command.getCommand();
        // An empty command would leave only the shell and flag, or nothing at all, so it is
        // rejected before any process is built.
        if (localCommand.isEmpty()) {
            throw new ProtocolDispatchException("Command is empty");
        }
        args.addAll( localCommand );

        // For example, on a non-Windows machine where COMMAND and FLAG yield sh and -c, the
        // command [echo, hi] gives the arguments [sh, -c, echo, hi].
        ProcessBuilder builder = new ProcessBuilder( args );
        // The directory is set only when the map holds the key, so an unset DIRECTORY leaves the
        // working directory that ProcessBuilder inherits.
        if (parameters.containsKey(LocalParameter.DIRECTORY)) {
            File f = parameters.getOrSuggest( LocalParameter.DIRECTORY );
            builder.directory(f);
            Logger.LOGGER.finest("LocalShellSender executing in " + f);
        }

        Environment env = parameters.get(ShellParameter.LOCAL_ENVIRONMENT);
        if (env!=null) {
            // Clearing first means the child sees only the entries of env; otherwise those entries
            // are added to, or replace values in, the inherited environment.
            if (env.clearBeforeSetting()) {
                builder.environment().clear();
            }
            Iterator<String> iter = env.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                builder.environment().put(key, env.get(key));
            }
        }
        
        Process proc;
        try {
            proc = builder.start();

            // Joins the arguments with spaces, leaving a trailing space and adding no quoting; the
            // text is used only for the future's description and the log line.
            StringBuilder commandBuff = new StringBuilder();
            Iterator<String> iter = args.iterator();
            while (iter.hasNext()) {
                String arg = iter.next();
                commandBuff.append(arg);
                commandBuff.append(" ");
            }

            ProcessShellFuture result = new ProcessShellFuture(proc, 
                    true, 
                    commandBuff.toString(),
                    "LocalShellSender");
            
            Logger.LOGGER.fine("LocalShellSender "
                    + commandBuff.toString() 
                    + " started");
            
            return result;
            
        } catch (IOException e) {
            // A failure to start the process is reported together with the full argument list that
            // was tried.
            throw new LocalProcessFailedException("Could not start",
                                                  e,
                                                  args);
        }
    }

    /**
     * Checks the host before delegating, so a non-local host causes a ProtocolDispatchException
     * and nothing is started.
     */
    @Override
    public ProcessShellFuture sendAndRun(ShellCommand command, final String host, ParameterMap parameters)
    throws ProtocolDispatchException,
               RequiredParameterMissingException,
               ParameterNotAllowedException,
               LocalProcessFailedException,
               InvalidValueException
    {
        // Confirm local access.
        checkHostname(host);

        return sendAndRun(command, parameters);
    }

    @Override
    public Future execute(Command command, String hostname, ParameterMap parameters)
    throws DispatchException {
        // The cast requires a ShellCommand, the type that getCommandClass reports as accepted.
        return sendAndRun( (ShellCommand) command, hostname, parameters);

    }
    
    /**
     * Turns both resolution and network-interface errors into ProtocolDispatchException and keeps
     * the original exception as the cause.
     */
    private void checkHostname(final String hostname) throws ProtocolDispatchException
    {
        try {
            if (!privateIsLocalhost(hostname)) {
                throw new ProtocolDispatchException(hostname
                        + " is not a loopback address and does not match any network device on this machine.");
            }
        } catch (UnknownHostException e) {
            throw new ProtocolDispatchException(
                    "While checking if " + hostname + " is local.",
                    e);
        } catch (SocketException e) {
            throw new ProtocolDispatchException(
                    "While checking if " + hostname + " is local.",
                    e);
        }
    }

    /**
     * true if hostname matches the interface of this machine, and false if it does not.
     * If the hostname cannot be resolved this returns false.
     * @param hostname Hostname to test
     * @return whether the hostname is local
     * @throws SocketException
     */
    public static boolean isLocalhost(final String hostname) throws SocketException
    {
        // An unresolvable name counts as not local, but a SocketException from reading the network
        // interfaces still reaches the caller.
        try {
            return privateIsLocalhost(hostname);
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * true if hostname matches the interface of this machine, and false if it does not.
     * 
     * @param hostname Hostname to test
     * @throws UnknownHostException
     * @throws SocketException
     * @return whether the hostname is local
     */
    private static boolean privateIsLocalhost(final String hostname) throws UnknownHostException, SocketException
    {
        // Both the public and the checking paths share this single NetworkInfo test.
        return NetworkInfo.isHostnameLocal(hostname);

    }
}

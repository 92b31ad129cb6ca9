/*
 * Turns a command-line argument array into a CommandSpecifier that names a protocol, credential,
 * protocol parameters and a Command, plus the list of target hosts. The constructor copies the
 * arguments into a mutable list and runs parse(), which calls the parse* steps in a fixed order.
 * Each step finds its keys, removes them and their values from that shared list, and records the
 * result in fCommandSpecifier or a field. Whatever no step claimed is passed to the command
 * factory as the command's own arguments. Any RemoteExecutionException raised while parsing is
 * sent to HelpPrinter together with the command and protocol types found so far.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote.Log;
import com.mathworks.toolbox.distcomp.pmode.PackageInfo;
import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.CredentialDescription;
import com.mathworks.toolbox.distcomp.remote.CredentialParameter;
import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Logger;
import com.mathworks.toolbox.distcomp.remote.NoMatchingProtocolException;
import com.mathworks.toolbox.distcomp.remote.NoSuchProtocolException;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.ParameterSet;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;
import com.mathworks.toolbox.distcomp.util.i18n.ExceptionCauseFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Callers read results through the package-private getters only after the constructor returns,
 * because all parsing runs inside the constructor.
 */
public final class CommandLineParser {

    /**
     * Used both to join log lines and, in the log formatter, as the regular expression that splits
     * a record into lines.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Passed to HelpPrinter, which uses it when printing usage.
     */
    private static final String SCRIPT_NAME = System.getProperty("scriptname");
    /**
     * When this system property is set, it fixes the command type, and the first command-line
     * argument is not read as a command or protocol type.
     */
    private static final String COMMAND_TYPE_PROPERTY = System.getProperty("commandtype");
    
    private FactoryRegistry         fRegistry;
    private ResourceHandler         fHandler;
    /**
     * The arguments still unclaimed; each parse step removes the tokens it recognises, so the
     * order of the steps decides which step gets a token.
     */
    private LinkedList<String>      fCommandLine;

    /**
     * The type of a command. This corresponds to a key in the {@link FactoryRegistry}.
     */
    private String                      fCommandType = null;
    /**
     * The type of a protocol, as looked up through {@link ProtocolProvider#getProtocolByType}.
     */
    private String                      fProtocolType = null;
    /**
     * The {@link Class} type of the remote command.
     */
    private Class<? extends Command>                fCommandClass;
    /** Non-null hostnames after a successful execution of {@link #parse}. */
    private List<String>                        fHostnames;
    /**
     * Stays null when the quiet flag is absent or parsing failed before reaching it; isQuiet maps
     * null to false.
     */
    private Boolean                             fIsQuiet;
    /**
     * Object which embeds all information to be sent to the scremote
     * controller. This object is initialized by the parse() method, which
     * is called by the constructor.
     */
    private final CommandSpecifier  fCommandSpecifier = new CommandSpecifier();

    /**
     * Constructor. As soon as it is created, it parses and processes the command line information
     * given as String[] 'args' input. Errors are handled by printing the error and help. If
     * parse() completes normally, fCommandSpecifier and fHostnames are set.
     */
    CommandLineParser(String[] args, FactoryRegistry registry, ResourceHandler handler) {
        Logger.LOGGER.fine("Command line is " + Arrays.toString(args));
        fRegistry    = registry;
        fHandler     = handler;
        // A LinkedList copy is needed because parsing removes elements, which the fixed-size list
        // from Arrays.asList would not allow.
        fCommandLine = new LinkedList<String>(Arrays.asList(args));
        parse();
    }

    CommandSpecifier getCommandSpecifier() {
        
        return fCommandSpecifier;
    }

    /**
     * Null until parseHostnames succeeds.
     */
    List<String> getHostnames() {

        return fHostnames;
    }

    boolean isQuiet() {

        return Boolean.TRUE.equals(fIsQuiet);
    }
        
    /**
     * Parses the command-line, by invoking methods that extract and classify various groups of
     * parameters. Error handling is done by printing out the details of the error and then the
     * usage statement.
     */
    private void parse() {

        // Declared outside the try so the catch block can still tell whether help was requested
        // when a later step fails.
        Boolean isHelp = null;

        try {
            // Find and act on --log, --quiet before any possible exception.
            File logFileName = 
                extractParameterFromCommandLine(fCommandLine, GlobalParameter.LOG);
            // A log file of "" (the flag given with no value) selects the console in
            // enableLogging.
            if (logFileName != null) {
                enableLogging(logFileName);
            }

            // Each Boolean flag comes back as TRUE when its key is present and null when it is
            // absent, never FALSE.
            fIsQuiet = extractParameterFromCommandLine(fCommandLine, GlobalParameter.QUIET);
            isHelp   = extractParameterFromCommandLine(fCommandLine, GlobalParameter.HELP);
                                        
            // Runs before the first argument is read, so a protocol given with the protocol key is
            // set first; a first argument that is not a registered command type then replaces it.
            parseProtocol(fCommandLine);

            if (COMMAND_TYPE_PROPERTY == null) {
                parseFirstArgument(fCommandLine);
            }
            else {
                // An unregistered property value raises InvalidCommandTypeException, which is
                // unchecked because parse declares no throws clause.
                if (fRegistry.isCommandTypeRegistered(COMMAND_TYPE_PROPERTY)) {
                    fCommandType = COMMAND_TYPE_PROPERTY;
                }
                else {
                    throw new InvalidCommandTypeException(COMMAND_TYPE_PROPERTY);
                }
            }

            // Help is handled only after the command or protocol type is known, so HelpPrinter can
            // print help for that type.
            if (Boolean.TRUE.equals(isHelp)) {
                printHelpAndExit(null,true);
            }
           
            // Needs the command type or the protocol type to be set by now; with neither,
            // UnsetFieldException is thrown.
            discoverCommandClass(fProtocolType,fCommandType);

            // Hosts, credential and protocol parameters are removed before the command step so
            // that none of their tokens reach the command factory as command arguments.
            parseHostnames(fCommandLine);
                    
            // The credential is parsed before the protocol parameter map; the protocol map
            // extraction skips CredentialParameter entries anyway.
            parseCredential(fCommandLine);

            parseProtocolParameterMap(fCommandLine);

            // Must run last: it hands the remaining tokens to the command factory and needs the
            // protocol parameter map set just before.
            parseCommand(fCommandLine); // command arguments
                                        
        }
        catch (RemoteExecutionException reException) {
            // Help text is shown in full only if the help flag was found before the failure;
            // otherwise just the error is reported.
            printHelpAndExit(reException, Boolean.TRUE.equals(isHelp));
        }
    }

    /*
     * Add a handler at level ALL that writes to logFileName, or to the console if it is empty.
     */
    private static void enableLogging(File logFileName) {

        // Each record becomes one or more lines, each in the form "LEVEL  | date | text", with the
        // level left-aligned in six characters; a stack trace adds one prefixed line per trace
        // line.
        Formatter formatter = new Formatter() {
                @Override public String format(LogRecord record) {

                    // Get the string representation of the Throwable,
                    StringWriter throwableStringWriter = new StringWriter();
                    PrintWriter  throwablePrintWriter  = new PrintWriter(throwableStringWriter);
                    // The message is written without formatting of any record parameters.
                    throwablePrintWriter.append(record.getMessage());
                    Throwable thrown = record.getThrown();
                    if (thrown != null) { 
                        throwablePrintWriter.println();
                        thrown.printStackTrace(throwablePrintWriter); 
                    }

                    // prepend timestamp and level to each line of the string representation of the record,
                    StringBuilder builder = new StringBuilder();
                    // For example a FINE record "a" followed by a thrown exception gives "FINE   |
                    // <date> | a", then one line per stack-trace line with the same prefix.
                    for (String line : throwableStringWriter.toString().split(LINE_SEPARATOR)) {
                        builder.append(String.format("%-6s | %s | %s%s", 
                                                     record.getLevel(), new Date(record.getMillis()).toString(),
                                                     line, LINE_SEPARATOR));
                    }
                     
                    return builder.toString(); 
                }
            };
            
        // use Java's built-in java.util.logging.StreamHandler to do the work.
        StreamHandler handler;

        // new File("") prints as "", which is how a value-less log flag arrives here.
        if (logFileName.toString().equals("")) {
            handler = new ConsoleHandler();
            handler.setFormatter(formatter);
        }
        else {
            try {
                // Opened in append mode, so earlier log content in the file is kept.
                FileOutputStream fileOutputStream = new FileOutputStream(logFileName, true);
                handler = new StreamHandler(fileOutputStream, formatter);
            }
            catch (IOException ioException) {
                // IllegalArgumentException is unchecked, so a log file that cannot be opened is
                // not caught by parse's RemoteExecutionException handler.
                throw new IllegalArgumentException("Unable to open log file " + logFileName, ioException);
            }
        }

        // Make all messages be logged,
        handler.setLevel(Level.ALL);                

        // Add the handler to each of the scremote code's three loggers... 
        Logger.LOGGER.addHandler(handler);
        // The same handler object is shared by all three loggers; the handler's level ALL passes
        // everything each logger forwards, but each logger's own level still filters what it
        // forwards.
        Log.LOGGER.addHandler(handler);
        PackageInfo.LOGGER.addHandler(handler);

        // and tell the user we're logging now.
        System.out.println("Logging enabled");
    }
    
    /**
     * <p>Takes the first remaining argument of the command line, which should either be a command
     * type string or a {@link #setProtocolType protocol type string}. The method identifies
     * whether it is the former or latter, and sets {@link #fCommandType} or {@link #fProtocolType}
     * accordingly. If the first argument starts with "-", throws {@link
     * MalformedCommandException}. An empty command line prints the help.</p>
     * 
     * @param commandLine LinkedList<String> to process for the first argument.
     * @throws MalformedCommandException
     */
    private void parseFirstArgument(LinkedList<String> commandLine) 
            throws MalformedCommandException, NoSuchProtocolException {

        // Help is requested here with the full usage text and no error.
        if (commandLine.isEmpty()) {
            printHelpAndExit(null, true);
        }
            
        // A leading key such as an unrecognised option is rejected rather than taken as a type
        // name.
        if (commandLine.getFirst().startsWith("-")) {
            throw new MalformedCommandException();
        } 

        // The token is consumed in both cases, so it never reaches later steps or the command
        // factory.
        String commandOrProtocolType = commandLine.removeFirst();
        if (fRegistry.isCommandTypeRegistered(commandOrProtocolType)) {
                
            fCommandType = commandOrProtocolType;
        }
        else {
            // Anything not registered as a command type is looked up as a protocol type, and an
            // unknown name raises NoSuchProtocolException from the provider.
            setProtocolType(commandOrProtocolType);
        }
    }

    /*
     * Print the Usage and Error statements.
     */

    private void printHelpAndExit(RemoteExecutionException reException, boolean isDisplayHelp) {

        // A new printer is built on each call from the registry, handler and script name.
        HelpPrinter helpPrinter = new HelpPrinter(fRegistry, fHandler, SCRIPT_NAME);
        helpPrinter.printHelpAndExit(reException, fCommandType, fProtocolType, isDisplayHelp);
    }


    /*
     * Parse and set the protocol, using a parameter key in front of
     * the protocol value in the command line.
     */ 
    private void parseProtocol(LinkedList<String> commandLine)
            throws InvalidParameterException, NoSuchProtocolException, IllegalValueInCommandLineException {

        // A protocol key with no following value yields "" as the protocol type.
        String userRequestedProtocolType = extractParameterFromCommandLine(commandLine, GlobalParameter.PROTOCOL);
            
        if (fProtocolType == null && userRequestedProtocolType != null) {
            setProtocolType(userRequestedProtocolType);
        }
    }

    private void setProtocolType(String protocolType) throws NoSuchProtocolException {

        // The type string is stored before the lookup, so it is still set for help output even if
        // the lookup throws.
        fProtocolType = protocolType;
        Protocol protocol = ProtocolProvider.getInstance().getProtocolByType(fProtocolType);
        fCommandSpecifier.setProtocol(protocol);
    }
    
    private void discoverCommandClass(String requestedProtocolType,
                                      String requestedCommandType)
        throws InvalidParameterException, NoMatchingProtocolException, NoSuchProtocolException {
                
        // Three cases: protocol only, where the provider chooses the command class; command only,
        // from the registry; or both, where the protocol must also be one the command class
        // supports.
        if (requestedCommandType == null) {
            if (requestedProtocolType == null) {
                throw new UnsetFieldException();
            }
            fCommandClass = 
                ProtocolProvider.getInstance().getCommandClassByProtocolType(requestedProtocolType);
        } 
        else {
            // A registered command type whose class the registry does not return raises
            // UnsetCommandException listing all registered types.
            fCommandClass = fRegistry.getCommandClassByType(requestedCommandType);
            if (fCommandClass == null) {
                throw new UnsetCommandException(requestedCommandType, fRegistry);
            }
            // NB fCommandClass positively non-null after these lines
            if (requestedProtocolType != null) {
                checkProtocolTypeMatchesCommandClass(requestedProtocolType, fCommandClass);
            }
        }
    }

    private void checkProtocolTypeMatchesCommandClass(String protocolType, Class<? extends Command> commandClass)
            throws InvalidParameterException, NoMatchingProtocolException {
            
        // Compared by exact string equality, so a protocol type that differs only in case is
        // rejected.
        List<String> supported = ProtocolProvider.getInstance().getProtocolTypes(commandClass);
            
        if (!supported.contains(protocolType)) {
            // The message lists the supported protocol types for the user.
            throw new InvalidParameterProtocolTypeException(GlobalParameter.PROTOCOL, protocolType, fHandler, supported);
        }
    }

    /**
     * Parse the hostname list as a value after a parameter key in front
     * of the hostlist. <br>
     * Example: <i>--hosts mlcluster1,mlcluster4,mlcluster6</i> <br>
     * @throws IllegalValueInCommandLineException 
     */
    private void parseHostnames(LinkedList<String> commandLine) throws InvalidParameterException, MissingParameterException, IllegalValueInCommandLineException {

        // The value is split on commas, so "a,b" gives two hosts; a hosts key with no value gives
        // a single empty host name.
        String[] hostlistArray = extractParameterFromCommandLine(commandLine, GlobalParameter.REMOTE_HOST);

        // Hosts are mandatory; a missing hosts key is reported using the handler's resource key
        // for it.
        if (hostlistArray == null) {
            throw new MissingParameterException(GlobalParameter.REMOTE_HOST, fHandler);
        }

        // The list is backed by the parsed array and has a fixed size.
        fHostnames = Arrays.asList(hostlistArray);
    }
    
    /**
     * Chooses which parameter set to look for: the explicit protocol's own set, or the set of the
     * protocol recommended for the command class when no protocol was named.
     */
    private void parseProtocolParameterMap(LinkedList<String> commandLine)
            throws InvalidParameterException, NoMatchingProtocolException, IllegalValueInCommandLineException {
        
        // Known protocol or a Protocol supported by known command
        ParameterSet protocolParameterSet = 
            fCommandSpecifier.getProtocol() == null ?
            RemoteExecutor.getParameterSetForRecommendedProtocol(fCommandClass) :
            fCommandSpecifier.getProtocol().getParameterSet();

        // If a protocol is not specified by the user then the recommended one's parameters are used.
        ParameterMap protocolParameterMap = 
            extractParametersFromCommandLine(commandLine, protocolParameterSet);
        // Only parameters found on the command line are put in the map; absent ones have no entry.
        fCommandSpecifier.setProtocolParameterMap(protocolParameterMap);
    }

    private void parseCredential(LinkedList<String> commandLine)
            throws InvalidParameterException, NoMatchingProtocolException, IllegalValueInCommandLineException {

        // Only an explicitly chosen protocol has its credential parsed; with a recommended
        // protocol no credential fields are set here.
        Protocol protocol = fCommandSpecifier.getProtocol();
        
        if (protocol == null) {
            Logger.LOGGER.finest("No protocol defined in parseCredential.");
            return;
        }

        if (!protocol.getParameterSet().hasCredentialParameter()) {
            Logger.LOGGER.finest("No credential required by" + protocol + "  in parseCredential");
            return;
        }

        // Protocol requires credential
        CredentialParameter credentialParameter = protocol.getParameterSet().getCredentialParameter();
        // Recorded before choosing a description, so the specifier knows which credential
        // parameter is to be filled.
        fCommandSpecifier.setCredentialParameter(credentialParameter);
        
        CredentialDescription credentialDescription  = null;
        // Starting from zero means a description is picked only if at least one of its parameters
        // appears; ties keep the earlier description because the comparison is strict, for example
        // counts 1, 2, 2 pick the second.
        int                   numRecognizedSoFar     = 0;
         
        // Pick the credential whose parameters the user supplied most of.
        for (CredentialDescription description : credentialParameter.getPossibleCredentialDescriptions()) {
            // Counting works on a copy, so trying each description leaves the real command line
            // untouched.
            int numRecognizedParameters = getNumberOfMatchingParameters(commandLine, description.getParameterSet());
            if (numRecognizedParameters > numRecognizedSoFar) {
                numRecognizedSoFar    = numRecognizedParameters;
                credentialDescription = description;
            }
        }

        ParameterMap parameterMap;
            
        // Only now are the chosen description's tokens removed from the real command line.
        if (credentialDescription != null) {
                
            parameterMap = extractParametersFromCommandLine(commandLine,
                                                            credentialDescription.getParameterSet());
            Logger.LOGGER.finest("Credential " + credentialDescription + " inferred in parseCredential");
        } 
        else { // number of recognized credential parameters == 0.
            // With no credential parameters supplied, the default description is used with an
            // empty map.
            credentialDescription = 
                protocol.getParameterSet().getCredentialParameter().getDefaultCredentialDescription();
            parameterMap          = new ParameterMap();
            Logger.LOGGER.finest("Credential " + credentialDescription + " selected as default in parseCredential");
        }

        // Send them to command specifier
        fCommandSpecifier.setCredentialDescription(credentialDescription);
        fCommandSpecifier.setCredentialParameterMap(parameterMap);
    }

    /**
     * Returns how many of the set's non-credential parameters are present; the alias renaming and
     * removal happen only on the throwaway copy.
     */
    private int getNumberOfMatchingParameters(LinkedList<String> commandLine, ParameterSet parameterSet)
            throws InvalidParameterException, IllegalValueInCommandLineException {

        // Work on a copy of commandLine
        return extractParametersFromCommandLine(new LinkedList<String>(commandLine), parameterSet).size();
    }
        

    private void parseCommand(LinkedList<String> commandLine)
            throws CommandCreationException, InvalidParameterException, IllegalValueInCommandLineException {

        // The factory for the command class found in discoverCommandClass.
        CommandFactory commandFactory = fRegistry.getFactoryByCommandClass(fCommandClass);

        // get platform information
        PathUtils.PlatformType platformType = extractParameterFromCommandLine(commandLine, GlobalParameter.REMOTE_PLATFORM_TYPE);
        // The platform type and backslash flag are removed from the command line whether or not
        // the factory uses them.
        Boolean useBackslash = extractParameterFromCommandLine(commandLine, GlobalParameter.USE_BACKSLASH);
        // The backslash flag picks BACKSLASH; an explicit flag wins over the platform's default
        // because the next check needs useBackslash to be absent.
        PathUtils.Separator separator = Boolean.TRUE.equals(useBackslash) ? PathUtils.Separator.BACKSLASH : PathUtils.Separator.SLASH;
        // Platform given and no flag: the platform's default separator is used; neither given:
        // SLASH with a null platform type.
        if (platformType != null && useBackslash == null) {
            separator = platformType.getDefaultSeparator();
        } 
        // Set on the factory before its parameter set is read and its command is created.
        commandFactory.setRemotePlatform(new PathUtils.Platform(platformType, separator));

        Logger.LOGGER.finest("CommandFactory parameter set is " + commandFactory.getParameterSet());
        // Parameters that the protocol step already removed are no longer on the command line, so
        // this map holds only the remaining ones.
        ParameterMap commandParameters = extractParametersFromCommandLine(commandLine,
                                                                          commandFactory.getParameterSet());

        // Keeps the protocol values that the command also accepts, so a parameter shared by both
        // sets still reaches the command even though the protocol step consumed its tokens.
        ParameterMap commandParameterMap =
            fCommandSpecifier.getProtocolParameterMap().
            createCopyRetaining(commandFactory.getParameterSet());
        // Values found in the command step override retained protocol values for the same
        // parameter.
        commandParameterMap.putAll(commandParameters);

        Logger.LOGGER.finest("commandParameterMap is " + commandParameterMap);
        // Hand commandLine off to the commandFactory.
        Command command = commandFactory.createCommand(commandParameterMap, commandLine);
        // All tokens left in commandLine were given to the factory as the command's arguments.
        fCommandSpecifier.setCommand(command);
    }

    private ParameterMap extractParametersFromCommandLine(LinkedList<String> commandLine, ParameterSet parameterSet)
            throws InvalidParameterException, IllegalValueInCommandLineException {
            
        // Parameters are extracted in the set's iteration order, and each extraction removes its
        // key and value before the next one looks.
        ParameterMap parameterMap = new ParameterMap();

        for (Parameter<?> parameter : parameterSet.getParameters()) {
            // Credentials cannot be parsed from a single token and are filled by parseCredential,
            // so they are skipped here rather than reaching parseValue.
            if (!(parameter instanceof CredentialParameter)) {
                extractAndPutIntoMap(commandLine, parameter, parameterMap);
            }
        }

        return parameterMap;
    }
        
        
    private <V> void extractAndPutIntoMap(LinkedList<String> commandLine, 
                                          Parameter<V> parameter, 
                                          ParameterMap parameterMap) 
            throws InvalidParameterException, IllegalValueInCommandLineException {

        // A null value means the key was absent, and absent parameters get no map entry.
        V parameterValue = extractParameterFromCommandLine(commandLine, parameter);
        if (parameterValue != null) {
            parameterMap.put(parameter, parameterValue);
        }                
    }

            

    /*
     * Extracts and returns the value of the parameter, given some key, from
     * the command-line data structure. 
     * 
     * If the command-line simply doesn't specify this parameter, then it
     * returns null. If the value cannot be parsed, an exception is thrown.
     */
    private <V> V extractParameterFromCommandLine(LinkedList<String> commandLine, Parameter<V> parameter)
            throws InvalidParameterException, IllegalValueInCommandLineException {

        // convert the known alias for the parameter to the long-form equivalent
        renameKeyInCommandLine(commandLine, parameter);
            
        // Renaming first means an alias and the long form are both found by one indexOf on
        // parameter.toString().
        return findParameterInCommandLine(commandLine, parameter);
    }
        
    private void renameKeyInCommandLine(LinkedList<String> commandLine, Parameter<?> parameter) {
            
        // rename any key, e.g., -h recognized by fHandler to parameter.toString()
        int parameterIndex = commandLine.indexOf(fHandler.getResourceKey(parameter));
        // Only the first occurrence of the alias is renamed; later duplicates stay as they are.
        if (parameterIndex > -1) {
            // For example, with the alias "-h", the list ["-h", "x"] becomes
            // [parameter.toString(), "x"].
            commandLine.set(parameterIndex, parameter.toString());
        }
    }
        
    /*
     * Removes the parameter key and the argument following it, if that argument
     * does not start with "-", and returns the parsed value. If no value follows
     * the key, "" is parsed.
     */
    private <V> V findParameterInCommandLine(List<String> commandLine, Parameter<V> parameter)
            throws InvalidParameterException, IllegalValueInCommandLineException {

        // Only the first occurrence is taken; a repeated key stays in the list for later steps or
        // the command factory.
        int parameterIndex = commandLine.indexOf(parameter.toString());

        // if the parameter isn't there, return null.
        if (parameterIndex < 0) { return null; }

        // remove the parameter
        commandLine.remove(parameterIndex);

        // subsequent argument list value will be "" if it is only a flag
        String valueString = "";
        // Any token starting with "-" counts as the next key, so a negative number such as "-5" is
        // not taken as a value and an Integer parameter then fails on "".
        if (commandLine.size() > parameterIndex &&
            !commandLine.get(parameterIndex).startsWith("-")) {
            // A Boolean flag also consumes a following token that does not start with "-", so
            // "--quiet x" removes "x" too.
            valueString = commandLine.remove(parameterIndex);
        }
            
        // For example, ["--hosts", "a,b", "--quiet"] with the hosts parameter removes the first
        // two tokens and parses "a,b".
        return parseValue(parameter, valueString, fHandler);
    }

    /**
     * Parses based on parameter.getValueClass(), a String value into (Object)v
     * 
     * @param handler and valueString are used to give a detailed parsing-error message
     * @throws InvalidParameterException
     * @throws IllegalValueInCommandLineException if value is unrecognized from a typesafe enum
     */
    @SuppressWarnings("unchecked")
    static <V> V parseValue(Parameter<V> parameter, String valueString, ResourceHandler handler)
            throws InvalidParameterException, IllegalValueInCommandLineException {

        // The checks run in a fixed order, and the first class that matches decides how the string
        // is converted.
        if (parameter.getValueClass().equals(String.class)) {
            return parameter.getValueClass().cast(valueString);
        }
        // Integer.valueOf rejects "", so an Integer key given without a value raises
        // InvalidParameterNumberFormatException.
        if (parameter.getValueClass().equals(Integer.class)) {
            try {
                return parameter.getValueClass().cast(Integer.valueOf(valueString));
            }
            catch (NumberFormatException numberFormatException) {
                throw new InvalidParameterNumberFormatException(parameter, valueString, handler, numberFormatException);
            }
        }
        // Splits on commas with trailing empty strings dropped; "a,b" gives two elements and ""
        // gives one empty element.
        if (parameter.getValueClass().equals(String[].class)) { 
            return parameter.getValueClass().cast(valueString.split(",")); 
        }
        // The value string is ignored: a present Boolean key is always true.
        if (parameter.getValueClass().equals(Boolean.class)) { 
            return parameter.getValueClass().cast(true); 
        }
        // An empty string gives new File(""), which enableLogging treats as the console.
        if (parameter.getValueClass().equals(File.class)) {
            return parameter.getValueClass().cast(new File(valueString));
        }
        // The bytes come from the platform's default character set.
        if (parameter.getValueClass().equals(Password.class)){
            return parameter.getValueClass().cast(new Password(valueString.getBytes()));
        }
        // Reading failures for the environment are wrapped with the parameter and value for the
        // error message.
        if (parameter.getValueClass().equals(Environment.class)) {
            try {
                return parameter.getValueClass().cast(EnvironmentFactory.create(valueString, true));
            }
            catch (IOException ioException) {
                throw new InvalidParameterIOException(parameter, valueString, handler, ioException);
            }
        }
        // Credential-typed parameters must be filled through a CredentialDescription; reaching
        // this check is an internal error, not a user error.
        if (Credential.class.isAssignableFrom(parameter.getValueClass())) {
            throw new AttemptToParseCredentialException(valueString);
        }
        // If the type is a typesafe enum, get the actual value or fail gracefully with enum type,  
        // value, list of possible enum values.
        if (parameter.getValueClass().isEnum()) {
            // Matching is case-insensitive against each constant's toString, not its name.
            try {
                return parameter.getValueClass().cast(valueOf(parameter.getValueClass(), valueString));
            }
            catch (IllegalArgumentException illegalArgumentException) {
                throw new InvalidParameterValueClassException(parameter, valueString, handler, illegalArgumentException);
                
            }
        }
        // Any other value class has no conversion and is an internal error.
        throw new UnparseableTypeException(parameter.getValueClass());
    }

    /**
     * Scans the constants in declaration order and returns the first whose toString equals the
     * value, ignoring case; for example a constant printing as "unix" matches "UNIX".
     */
    private static <T> T valueOf(Class<T> enumType, String enumValueName) throws IllegalValueInCommandLineException {
        assert enumType.isEnum();
        for (Object t : enumType.getEnumConstants()) {
            if (t.toString().equalsIgnoreCase(enumValueName)) {
                return enumType.cast(t);
            }
        }
        // No constant matches the value, case-insensitively.
        throw new IllegalValueInCommandLineException(enumType.getSimpleName(), enumValueName, new LinkedList<Object>(Arrays.asList(enumType.getEnumConstants())));
    }


    /** Base class for exceptions triggered by the CommandLineParser. */
    public static abstract class CommandLineParserException extends RemoteExecutionException {

        /**
         * Private constructors allow only the nested classes here to extend this base; each
         * subclass supplies getMessageArguments for its error code's message.
         */
        private CommandLineParserException(CommandLineParserErrorCode errorCode) {
            
            super(errorCode);
        }

        private CommandLineParserException(CommandLineParserErrorCode errorCode, Throwable cause) {
 
            super(errorCode, cause);
        }
    }

    /**
     * Package-private so code outside this class can report a bad enum value with the same
     * message.
     */
    static final class IllegalValueInCommandLineException extends CommandLineParserException {

        private final String        fEnumTypeSimpleName;
        private final String        fValue;
        private final LinkedList<?> fAvailableEnumTypes;

        IllegalValueInCommandLineException(String enumTypeSimpleName, String value, LinkedList<?> availableEnumTypes) {

            super(CommandLineParserErrorCode.IllegalValueInCommandLine);

            fEnumTypeSimpleName = enumTypeSimpleName;
            fValue              = value;
            fAvailableEnumTypes = availableEnumTypes;
        }

        /**
         * Arguments are the enum's simple name, the rejected value and the allowed constants, in
         * that order.
         */
        @Override
        protected Object[] getMessageArguments() {

            return new Object[] { fEnumTypeSimpleName, fValue, fAvailableEnumTypes };
        }
    }

    /**
     * Raised when the first remaining argument starts with "-" where a command or protocol type is
     * expected.
     */
    private static final class MalformedCommandException extends CommandLineParserException {

        /**
         * Shared empty array, since the message takes no arguments.
         */
        private static final Object[] OBJECTS = new Object[] { };

        MalformedCommandException() { super(CommandLineParserErrorCode.MalformedCommand); }

        @Override protected Object[] getMessageArguments() { return OBJECTS; }
    }

    /**
     * Keeps the handler so the message names the parameter by its resource key.
     */
    private static final class MissingParameterException extends CommandLineParserException {

        private final ResourceHandler fHandler;
        private final Parameter<?> fMissingParameter;

        MissingParameterException(Parameter<?> missingParameter, ResourceHandler handler) { 
            super(CommandLineParserErrorCode.MissingParameter);
            fMissingParameter = missingParameter;
            fHandler = handler;
        }

        /**
         * The key is looked up when the message is built, not when the exception is created.
         */
        @Override protected Object[] getMessageArguments() { return new Object[] { fHandler.getResourceKey(fMissingParameter) }; }
    }

    /**
     * Internal-state errors like this one extend I18nInternalStateException rather than
     * CommandLineParserException.
     */
    private static final class UnparseableTypeException extends I18nInternalStateException {

        private final Class<?> fType;

        UnparseableTypeException(Class<?> type) { 

            super(CommandLineParserErrorCode.UnparseableType);
            fType = type;
        }

        @Override protected Object[] getMessageArguments() { return new Object[] { fType.getSimpleName() }; }
    }

    /**
     * Carries the value string that was offered for a credential-typed parameter.
     */
    private static final class AttemptToParseCredentialException extends I18nInternalStateException {
        
        private final String fValueStr;

        AttemptToParseCredentialException(String valueStr) {
            
            super(CommandLineParserErrorCode.AttemptToParseCredential);
            fValueStr = valueStr;
        }

        @Override protected Object[] getMessageArguments() { return new Object[] { fValueStr }; }
    }

    /**
     * Thrown when neither a command type nor a protocol type was found.
     */
    private static final class UnsetFieldException extends I18nInternalStateException {

        private static final Object[] OBJECTS = new Object[] { };
        
        UnsetFieldException() { super(CommandLineParserErrorCode.UnsetField); }

        @Override
        protected Object[] getMessageArguments() { return OBJECTS; }
    }

    /**
     * Holds the registry so the message can list the registered command types.
     */
    public static final class UnsetCommandException extends I18nInternalStateException {

        private final String          fCommandType;
        private final FactoryRegistry fRegistry;

        UnsetCommandException(String commandType, FactoryRegistry registry) { 
            
            super(CommandLineParserErrorCode.UnsetCommand);
            
            fCommandType = commandType;
            fRegistry    = registry;
        }

        /**
         * The registry's command types are read each time the message is built.
         */
        @Override protected Object[] getMessageArguments() { 

            return new Object[] { fCommandType, fRegistry.getCommandTypes() }; 
        }
    }

    /**
     * Raised when the commandtype system property names a type the registry does not know.
     */
    private static final class InvalidCommandTypeException extends I18nInternalStateException {

        private final String fCommandType;

        InvalidCommandTypeException(String commandType) { 

            super(CommandLineParserErrorCode.InvalidCommandType);
            
            fCommandType = commandType;
        }

        @Override protected Object[] getMessageArguments() { 

            return new Object[] { fCommandType }; 
        }
    }

    /**
     * Shared base for errors about a single parameter's value; subclasses add their own message
     * arguments on top of the value and parameter key.
     */
    public abstract static class InvalidParameterException extends CommandLineParserException {

        private final String fValue; 
        private final ResourceHandler fHandler;
        private final Parameter<?> fParameter;

        private InvalidParameterException(CommandLineParserErrorCode errorCode, 
                                          Parameter<?> parameter, 
                                          String value, 
                                          ResourceHandler handler) {

            super(errorCode);

            fValue     = value;
            fHandler   = handler;
            fParameter = parameter;
        }

        private InvalidParameterException(CommandLineParserErrorCode errorCode, 
                                          Parameter<?> parameter, 
                                          String value, 
                                          ResourceHandler handler, 
                                          Throwable cause) {

            super(errorCode, cause);

            fValue     = value;
            fHandler   = handler;
            fParameter = parameter;
        }

        protected String getValueString() { return fValue; }
        /**
         * The parameter is shown by the handler's resource key rather than by its toString.
         */
        protected String getParameterString() { return fHandler.getResourceKey(fParameter); }
    }

    /**
     * Raised when an explicit protocol is not supported by the chosen command class.
     */
    private static final class InvalidParameterProtocolTypeException extends InvalidParameterException {

        private final List<?> fAvailable;

        InvalidParameterProtocolTypeException(Parameter<?> parameter, 
                                              String value, 
                                              ResourceHandler handler, 
                                              List<?> available) {
            
            super(CommandLineParserErrorCode.InvalidParameterProtocolType, parameter, value, handler);
                
            fAvailable = available;
        }

        @Override
        protected Object[] getMessageArguments() {
            
            // Message arguments are the rejected protocol, the protocol key and the supported
            // protocols.
            return new Object[] { getValueString(), getParameterString(), fAvailable };
        }
    }

    /**
     * Wraps the NumberFormatException from parsing an Integer value.
     */
    private static final class InvalidParameterNumberFormatException extends InvalidParameterException {

        InvalidParameterNumberFormatException(Parameter<?> parameter, 
                                              String value, 
                                              ResourceHandler handler, 
                                              NumberFormatException cause) {
            
            super(CommandLineParserErrorCode.InvalidParameterNumberFormat, parameter, value, handler, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            
            // The third argument is the cause's localized message, formatted from this exception's
            // cause.
            return new Object[] { getValueString(), getParameterString(), ExceptionCauseFormatter.formatLocalizedExceptionCauseMessageAndMaybeAddPeriod(this) };
        }
    }

    /**
     * Wraps the IOException from creating an Environment value.
     */
    private static final class InvalidParameterIOException extends InvalidParameterException {

        InvalidParameterIOException(Parameter<?> parameter, 
                                    String value, 
                                    ResourceHandler handler, 
                                    IOException cause) {
            
            super(CommandLineParserErrorCode.InvalidParameterIO, parameter, value, handler, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            
            return new Object[] { getValueString(), getParameterString(), ExceptionCauseFormatter.formatLocalizedExceptionCauseMessageAndMaybeAddPeriod(this) };
        }
    }

    /**
     * Wraps the IllegalArgumentException caught while converting an enum value.
     */
    private static final class InvalidParameterValueClassException extends InvalidParameterException {

        InvalidParameterValueClassException(Parameter<?> parameter, 
                                            String value, 
                                            ResourceHandler handler, 
                                            IllegalArgumentException cause) {
            
            super(CommandLineParserErrorCode.InvalidParameterValueClass, parameter, value, handler, cause);
        }

        @Override
        protected Object[] getMessageArguments() {
            
            return new Object[] { getValueString(), getParameterString(), ExceptionCauseFormatter.formatLocalizedExceptionCauseMessageAndMaybeAddPeriod(this) };
        }
    }
}

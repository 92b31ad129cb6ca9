/*
 * Turns an argument array into a CommandSpecifier, a host list and a quiet flag, all computed by
 * the constructor. The arguments sit in a mutable linked list, and each step removes the tokens it
 * consumes, so the order of steps decides which step sees a token. The global log, quiet and help
 * flags come first, then the protocol and command type, then hosts, credential, protocol
 * parameters and command parameters, with whatever is left handed to the command factory. Every
 * named flag goes through the same rename, find and typed-parse sequence. A
 * RemoteExecutionException raised along the way goes to HelpPrinter together with the current
 * command and protocol type.
 */
package com.mathworks.toolbox.distcomp.remote.cli;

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
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.ProtocolProvider;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutionException;
import com.mathworks.toolbox.distcomp.remote.RemoteExecutor;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public final class CommandLineParser {
    /**
     * Used both to end each formatted log line and to split a record's text back into lines, so
     * the two always agree.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Read once when the class loads and only passed on to HelpPrinter.
     */
    private static final String SCRIPT_NAME = System.getProperty("scriptname");
    /**
     * When this system property is set it fixes the command type, and parse() then takes no
     * positional first argument from the command line.
     */
    private static final String COMMAND_TYPE_PROPERTY = System.getProperty("commandtype");

    /**
     * Working copy of the arguments; each extract call removes the flag and its value, so after
     * parsing it holds only the tokens no parameter claimed.
     */
    private LinkedList<String> fCommandLine;
    private FactoryRegistry fRegistry;
    /**
     * Maps parameters to their user-facing resource keys, both for finding flags and for error
     * messages.
     */
    private ResourceHandler fHandler;
    /**
     * Both type fields stay null until the first argument, the system property or the protocol
     * flag sets them; HelpPrinter receives whatever they hold when help is printed.
     */
    private String fCommandType = null;
    private String fProtocolType = null;
    private List<String> fHostnames;
    /**
     * Null when the quiet flag is absent, which isQuiet() treats as false.
     */
    private Boolean fIsQuiet;
    /**
     * Resolved by discoverCommandClass and used afterwards to choose the protocol parameters and
     * the command factory.
     */
    private Class<? extends Command> fCommandClass;
    /**
     * Filled step by step: protocol first, then the credential pieces, the protocol parameter map
     * and last the command.
     */
    private final CommandSpecifier fCommandSpecifier = new CommandSpecifier();

    /**
     * Parses eagerly, so the getters hold their results as soon as construction returns; the
     * arguments are copied into a new list, so the caller's array is not changed.
     */
    CommandLineParser(final String[] commandLine, final FactoryRegistry registry, final ResourceHandler handler) {
        fRegistry = registry;
        fHandler = handler;
        fCommandLine = new LinkedList<String>(Arrays.asList(commandLine));

        parse();
    }

    CommandSpecifier getCommandSpecifier() {
        return fCommandSpecifier;
    }

    List<String> getHostnames() {
        return fHostnames;
    }

    boolean isQuiet() {
        return Boolean.TRUE.equals(fIsQuiet);
    }

    private void parse() {
        Boolean help = null;
        try {
            // Logging is set up before every other step so those steps already write to the chosen
            // handler.
            final File logFile = extractParameterFromCommandLine(fCommandLine, GlobalParameter.LOG);
            if (logFile != null) {
                enableLogging(logFile);
            }

            fIsQuiet = extractParameterFromCommandLine(fCommandLine, GlobalParameter.QUIET);
            help = extractParameterFromCommandLine(fCommandLine, GlobalParameter.HELP);

            // The protocol flag and its value are removed here, so they are already gone when
            // parseFirstArgument checks whether the leading token starts with '-'.
            parseProtocol(fCommandLine);
            if (COMMAND_TYPE_PROPERTY == null) {
                parseFirstArgument(fCommandLine);
            } else if (fRegistry.isCommandTypeRegistered(COMMAND_TYPE_PROPERTY)) {
                fCommandType = COMMAND_TYPE_PROPERTY;
            } else {
                throw new InvalidCommandTypeException("Invalid command type"
                                                      + ": " + COMMAND_TYPE_PROPERTY);
            }

            // Help is printed only once the command and protocol type are known, so HelpPrinter
            // can fit it to them.
            if (Boolean.TRUE.equals(help)) {
                printHelpAndExit(null, true);
            }

            discoverCommandClass(fProtocolType, fCommandType);

            // Credential flags are taken before protocol and command flags, so a flag belonging to
            // the chosen credential description is consumed there and never reaches the later
            // sets; parseCommand runs last because it passes the leftover tokens to the factory.
            parseHostnames(fCommandLine);
            parseCredential(fCommandLine);
            parseProtocolParameterMap(fCommandLine);
            parseCommand(fCommandLine);
        } catch (RemoteExecutionException e) {
            printHelpAndExit(e, Boolean.TRUE.equals(help));
        }
    }

    /**
     * Adds a handler to the package logger that writes each line of a record, stack trace
     * included, prefixed with level and time. Example: an INFO message "a" becomes "INFO   |
     * <date> | a" plus the line separator, because %-6s pads the level to six characters.
     */
    private static void enableLogging(final File logFile) {
        final Formatter formatter = new Formatter() {
            @Override
            public String format(final LogRecord record) {
                final StringWriter stringWriter = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(stringWriter);
                printWriter.append(record.getMessage());
                final Throwable throwable = record.getThrown();
                if (throwable != null) {
                    printWriter.println();
                    throwable.printStackTrace(printWriter);
                }
                final StringBuilder builder = new StringBuilder();
                // Splitting repeats the level and date prefix on every stack-trace line, not just
                // on the first line of the message.
                for (final String line : stringWriter.toString().split(LINE_SEPARATOR)) {
                    builder.append(String.format("%-6s | %s | %s%s",
                                                 record.getLevel(),
                                                 new Date(record.getMillis()).toString(),
                                                 line,
                                                 LINE_SEPARATOR));
                }
                return builder.toString();
            }
        };
        final StreamHandler handler;
        // A bare log flag with no value is parsed as new File(""), so an empty path selects the
        // console instead of a file.
        if (logFile.toString().equals("")) {
            handler = new ConsoleHandler();
            handler.setFormatter(formatter);
        } else {
            try {
                // The second argument opens the file in append mode, so an existing log grows
                // instead of being overwritten.
                final FileOutputStream fileOutputStream = new FileOutputStream(logFile, true);
                handler = new StreamHandler(fileOutputStream, formatter);
            } catch (final IOException e) {
                // IllegalArgumentException is not a RemoteExecutionException, so an unopenable log
                // file escapes parse()'s catch block instead of leading to help output.
                throw new IllegalArgumentException("Unable to open log file " + logFile, e);
            }
        }
        handler.setLevel(Level.ALL);
        com.mathworks.toolbox.distcomp.remote.Logger.LOGGER.addHandler(handler);
        System.out.println("Logging enabled");
    }

    /**
     * Takes the leading token as a registered command type when it is one, otherwise as a protocol
     * type, where an unknown name fails in setProtocolType. An empty list leaves nothing to run,
     * so help is printed.
     */
    private void parseFirstArgument(final LinkedList<String> commandLine) throws MalformedCommandException, NoSuchProtocolException {
        if (commandLine.isEmpty()) {
            printHelpAndExit(null, true);
        }
        // A leading flag means no type was given positionally; the global flags parse() removed
        // earlier cannot cause this.
        if (commandLine.getFirst().startsWith("-")) {
            throw new MalformedCommandException("The first argument"
                                                + " needs to be a command type or a protocol type.");
        }
        final String firstItem = commandLine.removeFirst();
        if (fRegistry.isCommandTypeRegistered(firstItem)) {
            fCommandType = firstItem;
        } else {
            setProtocolType(firstItem);
        }
    }

    private void printHelpAndExit(final RemoteExecutionException exception, final boolean printCopyright) {
        final HelpPrinter helpPrinter = new HelpPrinter(fRegistry, fHandler, SCRIPT_NAME);
        helpPrinter.printHelpAndExit(exception, fCommandType, fProtocolType, printCopyright);
    }

    private void parseProtocol(final LinkedList<String> commandLine) throws InvalidParameterException,
                                                                      NoSuchProtocolException {
        final String protocolType = extractParameterFromCommandLine(commandLine, GlobalParameter.PROTOCOL);
        if (fProtocolType == null && protocolType != null) {
            setProtocolType(protocolType);
        }
    }

    /**
     * Resolves the Protocol at once, so an unknown type name fails here, and the specifier then
     * holds the protocol for the credential and parameter steps.
     */
    private void setProtocolType(final String protocolType) throws NoSuchProtocolException {
        fProtocolType = protocolType;
        final Protocol protocol = ProtocolProvider.getInstance().getProtocolByType(fProtocolType);
        fCommandSpecifier.setProtocol(protocol);
    }

    /**
     * With only a protocol, the command class comes from ProtocolProvider; with a command type it
     * comes from the registry, and a protocol given as well must then be one that supports that
     * class.
     */
    private void discoverCommandClass(final String protocolType,
                                      final String commandType) throws InvalidParameterException,
                                                                       NoMatchingProtocolException,
                                                                       NoSuchProtocolException {
        if (commandType == null) {
            if (protocolType == null) {
                throw new UnsetFieldException("Command type and protocol have both not been defined.");
            }

            final ProtocolProvider provider = ProtocolProvider.getInstance();
            fCommandClass = provider.getCommandClassByProtocolType(protocolType);
        } else {
            fCommandClass = fRegistry.getCommandClassByType(commandType);
            if (fCommandClass == null) {
                throw new UnsetFieldException("The command type " + commandType + " was never registered"
                                              + " internally. The following command types are registered: "
                                              + fRegistry.getCommandTypes());
            }
            if (protocolType != null) {
                checkProtocolTypeMatchesCommandClass(protocolType, fCommandClass);
            }
        }
    }

    /**
     * Example: if the provider lists [a, b] for the class and the protocol flag said c, the error
     * names c and lists [a, b].
     */
    private void checkProtocolTypeMatchesCommandClass(final String protocolType,
                                                      final Class<? extends Command> commandClass) throws InvalidParameterException,
                                                                                                      NoMatchingProtocolException {
        final ProtocolProvider provider = ProtocolProvider.getInstance();
        final List<String> protocolTypes = provider.getProtocolTypes(commandClass);
        if (!protocolTypes.contains(protocolType)) {
            throw new InvalidParameterException(GlobalParameter.PROTOCOL,
                                                protocolType,
                                                fHandler,
                                                protocolTypes);
        }
    }

    /**
     * Hosts are required; the value is split on commas, so "h1,h2" yields [h1, h2]. A bare flag
     * yields a single empty name, not this error.
     */
    private void parseHostnames(final LinkedList<String> commandLine) throws InvalidParameterException,
                                                                          MissingParameterException {
        final String[] hostnames = extractParameterFromCommandLine(commandLine, GlobalParameter.REMOTE_HOST);
        if (hostnames == null) {
            throw new MissingParameterException(GlobalParameter.REMOTE_HOST, fHandler);
        }
        fHostnames = Arrays.asList(hostnames);
    }

    /**
     * Without a protocol, the candidate parameters are the ones RemoteExecutor reports for the
     * command class; otherwise only the chosen protocol's parameters are looked for. Absent ones
     * are left out of the map.
     */
    private void parseProtocolParameterMap(final LinkedList<String> commandLine) throws InvalidParameterException,
                                                                                    NoMatchingProtocolException {
        final Set<Parameter<?>> protocolParameters;
        if (fCommandSpecifier.getProtocol() == null) {
            protocolParameters = RemoteExecutor.getParameters(fCommandClass, null);
        } else {
            protocolParameters = fCommandSpecifier.getProtocol().getParameters();
        }
        final ParameterMap protocolParameterMap = extractParametersFromCommandLine(commandLine, protocolParameters);
        fCommandSpecifier.setProtocolParameterMap(protocolParameterMap);
    }

    /**
     * Returns early, leaving every credential field of the specifier null, when no protocol is
     * chosen or the protocol takes no credential.
     */
    private void parseCredential(final LinkedList<String> commandLine) throws InvalidParameterException,
                                                                            NoMatchingProtocolException {
        final Protocol protocol = fCommandSpecifier.getProtocol();

        if (protocol == null) {
            Logger.LOGGER.finest("No protocol defined in " + "parseCredential.");
            return;
        }

        if (!protocol.hasCredential()) {
            Logger.LOGGER.finest("No credential required by" + protocol + "  in parseCredential");
            return;
        }

        final CredentialParameter credentialParameter = protocol.getCredentialParameter();
        fCommandSpecifier.setCredentialParameter(credentialParameter);
        CredentialDescription credentialDescription = null;

        // Picks the description with the most of its parameters present; the strict > keeps the
        // earliest one on a tie. Example: descriptions A {p, q} and B {r} with p and q on the
        // command line score 2 and 0, so A wins.
        int mostMatches = 0;
        for (final CredentialDescription description : credentialParameter.getPossibleCredentialDescriptions()) {
            final int matches = getNumberOfMatchingParameters(commandLine, description.getParameters());
            if (matches > mostMatches) {
                credentialDescription = description;
                mostMatches = matches;
            }
        }

        final ParameterMap credentialParameterMap;
        // Null means no description had any parameter present, so the protocol default is used
        // with an empty map and no token is removed.
        if (credentialDescription != null) {
            credentialParameterMap = extractParametersFromCommandLine(commandLine, credentialDescription.getParameters());
            Logger.LOGGER.finest("Credential " + credentialDescription + " inferred in " + "parseCredential");
        } else {
            credentialDescription = protocol.getDefaultCredentialDescription();
            credentialParameterMap = new ParameterMap();
            Logger.LOGGER.finest("Credential " + credentialDescription + " selected " + "as default in parseCredential");
        }

        fCommandSpecifier.setCredentialDescription(credentialDescription);
        fCommandSpecifier.setCredentialParameterMap(credentialParameterMap);
    }

    /**
     * Counts on a copy so scoring does not consume tokens; only the winner's parameters are
     * removed later. A malformed value still throws while scoring.
     */
    private int getNumberOfMatchingParameters(final LinkedList<String> commandLine,
                                              final Set<Parameter<?>> parameters) throws InvalidParameterException {
        final ParameterMap parameterMap = extractParametersFromCommandLine(new LinkedList<String>(commandLine), parameters);
        return parameterMap.size();
    }

    private void parseCommand(final LinkedList<String> commandLine) throws CommandCreationException, InvalidParameterException {
        final CommandFactory commandFactory = fRegistry.getFactoryByCommandClass(fCommandClass);

        final PathUtils.PlatformType platformType = extractParameterFromCommandLine(commandLine, GlobalParameter.REMOTE_PLATFORM_TYPE);
        final Boolean useBackslash = extractParameterFromCommandLine(commandLine, GlobalParameter.USE_BACKSLASH);

        // The -backslash flag selects a backslash separator, otherwise the platform's default
        // separator is used, or a slash when no platform type is given.
        PathUtils.Separator separator = Boolean.TRUE.equals(useBackslash) ? PathUtils.Separator.BACKSLASH : null;
        if (platformType != null && separator == null) {
            separator = platformType.getDefaultSeparator();
        }
        if (separator == null) {
            separator = PathUtils.Separator.SLASH;
        }

        // The platform type may still be null here; only the separator is always set.
        commandFactory.setRemotePlatform(new PathUtils.Platform(platformType, separator));

        final ParameterMap commandParameterMap = extractParametersFromCommandLine(commandLine,
                                                                                  commandFactory.getParameters());
        // The factory gets the parameters it declares plus every token that no earlier step
        // removed.
        final Command command = commandFactory.createCommand(commandParameterMap, commandLine);
        fCommandSpecifier.setCommand(command);
    }

    /**
     * Credential-typed parameters are skipped because parse() cannot build them from one token;
     * parseCredential assembles them instead.
     */
    private ParameterMap extractParametersFromCommandLine(final LinkedList<String> commandLine,
                                                          final Set<Parameter<?>> parameters) throws InvalidParameterException {
        final ParameterMap parameterMap = new ParameterMap();
        for (final Parameter<?> parameter : parameters) {
            if (!(parameter instanceof CredentialParameter)) {
                extractAndPutIntoMap(commandLine, parameter, parameterMap);
            }
        }
        return parameterMap;
    }

    private <V> void extractAndPutIntoMap(final LinkedList<String> commandLine,
                                          final Parameter<V> parameter,
                                          final ParameterMap parameterMap) throws InvalidParameterException {
        // Absent parameters add no entry, so the map size counts only present ones, which
        // getNumberOfMatchingParameters relies on.
        final V value = extractParameterFromCommandLine(commandLine, parameter);
        if (value != null) {
            parameterMap.put(parameter, value);
        }
    }

    private <V> V extractParameterFromCommandLine(final LinkedList<String> commandLine,
                                                  final Parameter<V> parameter) throws InvalidParameterException {
        // Renaming first turns the user-facing resource key into the parameter's internal name, so
        // the lookup below finds either spelling.
        renameKeyInCommandLine(commandLine, parameter);
        return findParameterInCommandLine(commandLine, parameter);
    }

    private void renameKeyInCommandLine(final LinkedList<String> commandLine,
                                        final Parameter<?> parameter) {
        // Only the first occurrence is renamed, so a flag given twice is taken once and the repeat
        // stays in the list.
        final int index = commandLine.indexOf(fHandler.getResourceKey(parameter));
        if (index > -1) {
            commandLine.set(index, parameter.toString());
        }
    }

    private <V> V findParameterInCommandLine(final List<String> commandLine,
                                             final Parameter<V> parameter) throws InvalidParameterException {
        // Removes the flag and, when present, the next token as its value; that token counts as a
        // value unless it starts with '-', whatever the value class. Example: in [-a, x, -b], -a
        // gets x and leaves [-b], while -b gets the empty string.
        final int index = commandLine.indexOf(parameter.toString());
        if (index < 0) {
            return null;
        }

        commandLine.remove(index);
        String value = "";
        if (commandLine.size() > index && !commandLine.get(index).startsWith("-")) {
            value = commandLine.remove(index);
        }
        return parse(parameter, value, fHandler);
    }

    /**
     * Converts one token by the parameter's value class. The empty string from a bare flag stays
     * empty for String, fails for Integer, and becomes a one-element array for String[]; Boolean
     * always gives TRUE, as the flag's presence is the value.
     */
    static <V> V parse(final Parameter<V> parameter,
                       final String value,
                       final ResourceHandler handler) throws InvalidParameterException {
        if (parameter.getValueClass().equals(String.class)) {
            return parameter.getValueClass().cast(value);
        } else if (parameter.getValueClass().equals(Integer.class)) {
            try {
                return parameter.getValueClass().cast(Integer.valueOf(value));
            } catch (NumberFormatException e) {
                throw new InvalidParameterException(parameter, value, handler);
            }
        } else if (parameter.getValueClass().equals(String[].class)) {
            return parameter.getValueClass().cast(value.split(","));
        } else if (parameter.getValueClass().equals(Boolean.class)) {
            return parameter.getValueClass().cast(Boolean.TRUE);
        } else if (parameter.getValueClass().equals(File.class)) {
            return parameter.getValueClass().cast(new File(value));
        } else if (parameter.getValueClass().equals(Password.class)) {
            // getBytes encodes with the platform's default charset.
            return parameter.getValueClass().cast(new Password(value.getBytes()));
        } else if (parameter.getValueClass().equals(Environment.class)) {
            // Values parsed from the command line always accept forwarded variables; an
            // IOException from the factory is reported as an invalid value.
            final boolean acceptForwardedVariables = true;
            try {
                return parameter.getValueClass().cast(EnvironmentFactory.create(value, acceptForwardedVariables));
            } catch (final IOException exception) {
                throw new InvalidParameterException(parameter, value, handler, exception);
            }
        } else if (Credential.class.isAssignableFrom(parameter.getValueClass())) {
            throw new UnparseableTypeException("Credentials have to be built up,"
                                               + " not parsed directly.",
                                               parameter.getValueClass());
        } else if (parameter.getValueClass().isEnum()) {
            try {
                // An enum constant matches case-insensitively on its toString, so "abc" selects a
                // constant printing as ABC.
                return parameter.getValueClass().cast(valueOf(parameter.getValueClass(), value));
            } catch (IllegalArgumentException e) {
                throw new InvalidParameterException(parameter, value, handler, e);
            }
        }
        throw new UnparseableTypeException(parameter.getValueClass());
    }

    @SuppressWarnings("unchecked")
    private static <T> T valueOf(final Class<T> clazz, final String name) {
        assert clazz.isEnum();
        for (final Object value : clazz.getEnumConstants()) {
            if (value.toString().equalsIgnoreCase(name)) {
                return (T) value;
            }
        }
        throw new IllegalArgumentException("No enum const " + clazz.getSimpleName() + "." + name
                                           + "; available: " + new LinkedList<T>(Arrays.asList(clazz.getEnumConstants())));
    }

    @SuppressWarnings("serial")
    public static final class MalformedCommandException extends RemoteExecutionException {
        private MalformedCommandException(final String message) {
            super(message);
        }
    }

    @SuppressWarnings("serial")
    public static final class InvalidParameterException extends RemoteExecutionException {
        private InvalidParameterException(final Parameter<?> parameter,
                                          final String value,
                                          final ResourceHandler handler) {
            super("Invalid value " + value + " for parameter "
                  + handler.getResourceKey(parameter) + ".");
        }

        private InvalidParameterException(final Parameter<?> parameter,
                                          final String value,
                                          final ResourceHandler handler,
                                          final List<?> possibleValues) {
            super("Invalid value " + value + " for parameter " + handler.getResourceKey(parameter) + "."
                  + " Should have been one of: " + possibleValues);
        }

        private InvalidParameterException(final Parameter<?> parameter,
                                          final String value,
                                          final ResourceHandler handler,
                                          final Throwable cause) {
            super("Value " + value + " for parameter " + handler.getResourceKey(parameter) + " is invalid"
                  + ": " + cause.getMessage(), cause);
        }
    }

    @SuppressWarnings("serial")
    public static final class MissingParameterException extends RemoteExecutionException {
        private MissingParameterException(final Parameter<?> parameter,
                                          final ResourceHandler handler) {
            super("The required parameter " + handler.getResourceKey(parameter)
                  + " is missing.");
        }
    }

    @SuppressWarnings("serial")
    public static final class UnparseableTypeException extends InternalStateException {
        private UnparseableTypeException(final Class<?> type) {
            super("Cannot parse objects of type " + type.getSimpleName());
        }

        private UnparseableTypeException(final String message, final Class<?> type) {
            super(message + type.getSimpleName());
        }
    }

    @SuppressWarnings("serial")
    public static final class UnsetFieldException extends InternalStateException {
        private UnsetFieldException(final String message) {
            super(message);
        }
    }

    @SuppressWarnings("serial")
    public static final class InvalidCommandTypeException extends InternalStateException {
        private InvalidCommandTypeException(final String message) {
            super(message);
        }
    }
}

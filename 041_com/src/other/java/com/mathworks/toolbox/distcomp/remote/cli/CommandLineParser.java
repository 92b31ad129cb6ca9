package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.RootLog;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Parses command line arguments into a CommandSpecifier.
 * 
 * @see CommandSpecifier
 */
public final class CommandLineParser {
	/**
	 * Split lines using this setting (Windows style \r\n on Windows and Unix
	 * style \n otherwise.)
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * The file name of the script being invoked.
	 */
	private static final String SCRIPT_NAME = System.getProperty("scriptname");

	/**
	 * Optional property that can be used to specify a particular command to use
	 * rather than deducing that by the use of the command type as the first
	 * argument.
	 */
	private static final String COMMAND_TYPE_PROPERTY = System.getProperty("commandtype");

	/**
	 * The registry of factories and command types available to the parser.
	 */
	private FactoryRegistry fRegistry;

	/**
	 * Used to look up the resource keys of parameters.
	 */
	private ResourceHandler fHandler;

	/**
	 * The command line as a list of string tokens. These are successively
	 * removed and processed during parsing.
	 **/
	private LinkedList<String> fCommandLine;

	/**
	 * The command type is the key to getting a CommandFactory via FactoryRegistry.
	 */
	private String fCommandType = null;

	/**
	 * The protocol type is the key to getting a Protocol via the ProtocolProvider.
	 */
	private String fProtocolType = null;

	/**
	 * Class of the Command, either explicitly set with a command type or
	 * discovered from a protocol type.
	 */
	private Class<? extends Command> fCommandClass;

	/**
	 * List of hostnames extracted from the command line. Null until it is
	 * filled.
	 **/
	private List<String> fHostnames;

	/**
	 * Is quiet flag? Null until it is filled.
	 **/
	private Boolean fIsQuiet;

	/**
	 * A CommandSpecifier holding objects created by parsing the command line.
	 **/
	private final CommandSpecifier fCommandSpecifier;

	CommandLineParser(String[] commandLine, FactoryRegistry registry, ResourceHandler handler) {
		fCommandSpecifier = new CommandSpecifier();
		Logger.LOGGER.fine("Command line is " + Arrays.toString(commandLine));
		fRegistry = registry;
		fHandler = handler;
		// The arguments are copied into a LinkedList because parsing removes tokens. The
		// fixed-size list from Arrays.asList would reject removal, and the copy leaves the
		// caller's array unchanged.
		fCommandLine = new LinkedList<String>(Arrays.asList(commandLine));
		// Parsing runs inside the constructor. Checked parse errors are reported through
		// printHelpAndExit rather than thrown.
		parse();
	}

	/**
	 * @return command specifier representing the parsed command line.
	 */
	CommandSpecifier getCommandSpecifier() {
		return fCommandSpecifier;
	}

	/**
	 * @return hostname(s)
	 **/
	List<String> getHostnames() {
		// Null if parsing ended before parseHostnames. Otherwise the list is non-empty and holds
		// trimmed, non-empty names.
		return fHostnames;
	}

	/**
	 * @return is quiet?
	 */
	boolean isQuiet() {
		// Null, meaning the parameter was absent or never read, counts as not quiet.
		return Boolean.TRUE.equals(fIsQuiet);
	}

	private void parse() {
		// A null help boolean represents that it has not been parsed.
		Boolean isHelp = null;
		try {
			// Global parameters are removed first, so that only the command or protocol name can
			// be left at the front for parseFirstArgument. The log file is handled before anything
			// else, so logging is enabled before the later steps run.
			final File logFile = extractParameterFromCommandLine(fCommandLine,
			    GlobalParameter.LOG);
			if (logFile != null) {
				enableLogging(logFile);
			}
			fIsQuiet = extractParameterFromCommandLine(fCommandLine, GlobalParameter.QUIET);
			isHelp =
			    extractParameterFromCommandLine(fCommandLine,
			        GlobalParameter.HELP);
			// If the first argument turns out not to be a registered command type,
			// parseFirstArgument also sets a protocol type, replacing the one read here.
			parseProtocol(fCommandLine);
			if (COMMAND_TYPE_PROPERTY == null) {
				// Normal execution case; deduce the command type using what's
				// left in the first argument (after processing any parameters
				// applying to the protocol generically.)
				parseFirstArgument(fCommandLine);
			} else {
				// Command type is overridden by property.
				if (!fRegistry.isCommandTypeRegistered(COMMAND_TYPE_PROPERTY)) {
					throw new InvalidCommandTypeException(COMMAND_TYPE_PROPERTY);
				}
				fCommandType = COMMAND_TYPE_PROPERTY;
			}
			// Check whether help was requested.
			if (Boolean.TRUE.equals(isHelp)) {
				// Help is handled only once the command and protocol types are known, so both can
				// be passed to the help printer. A parse error in the steps above goes to the
				// catch instead.
				printHelpAndExit(null, true);
			}
			// This must come before the steps below. parseProtocolParameterMap needs fCommandClass
			// when no protocol is set, and parseCommand looks up its factory by it.
			discoverCommandClass(fProtocolType, fCommandType);
			// Each step removes the tokens it recognises, so a token goes to the first step whose
			// parameter set contains it. Whatever is left after parseCommand's own extraction is
			// passed to the factory as the command's arguments.
			parseHostnames(fCommandLine);
			parseCredential(fCommandLine);
			parseProtocolParameterMap(fCommandLine);
			parseCommand(fCommandLine);
		} catch (RemoteExecutionException ree) {
			// Only RemoteExecutionException is caught, so the IllegalArgumentException from
			// enableLogging and other unchecked exceptions propagate out of the constructor. The
			// reminder flag is true only when the help parameter was parsed before the failure.
			printHelpAndExit(ree, Boolean.TRUE.equals(isHelp));
		}
	}

	/**
	 * Enables logging, prefixing every line (including the lines of any stack
	 * trace) with the level and date of the record.
	 * 
	 * @param logFile
	 *                File to which to log. If the name is the empty string
	 *                the log will instead go to the console.
	 */
	private static void enableLogging(File logFile) {
		// Enable logging
		final Formatter formatter = new Formatter() {
			@Override
			public String format(LogRecord record) {
				final StringWriter stringWriter = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(stringWriter);
				printWriter.append(record.getMessage());
				final Throwable thrown = record.getThrown();
				if (thrown != null) {
					printWriter.println();
					thrown.printStackTrace(printWriter);
				}
				StringBuilder builder = new StringBuilder();
				// Every line of the message and stack trace gets the prefix. println and
				// printStackTrace end lines with line.separator, which is what the split uses.
				// "%-6s" pads the level to six characters, e.g. "FINE   | <date> | text". The text
				// after the final separator is empty and is dropped by split, so no blank prefixed
				// line is written.
				for (String line : stringWriter.toString().split(LINE_SEPARATOR)) {
					builder.append(String.format("%-6s | %s | %s%s",
					    record.getLevel(), new Date(record.getMillis()).toString(),
				    line, LINE_SEPARATOR));
				}
				return builder.toString();
			}
		};
		final StreamHandler handler;
		// An empty name comes from the log parameter given without a value, which parses to new
		// File("").
		if (logFile.toString().equals("")) {
			// Indicates console output
			handler = new ConsoleHandler();
			handler.setFormatter(formatter);
		} else {
			FileOutputStream fos;
			try {
				// true opens the file for appending, so earlier contents are kept.
				fos = new FileOutputStream(logFile, true);
				handler = new StreamHandler(fos, formatter);
			} catch (IOException ioe) {
				// This exception is unchecked, so parse does not catch it and no help is printed.
				throw new IllegalArgumentException(
				    "Unable to open log file " + logFile, ioe);
			}
		}
		// Both the handler and the logger are set to ALL, so finest messages are filtered at
		// neither level.
		handler.setLevel(Level.ALL);
		RootLog.LOG.setLevel(Level.ALL);
		RootLog.LOG.addHandler(handler);
		System.out.println("Logging enabled");
	}

	private void parseFirstArgument(LinkedList<String> remainingArguments)
	    throws MalformedCommandException, NoSuchProtocolException {
		// Always expect command or protocol name to be first argument; help if
		// missing.
		if (remainingArguments.isEmpty()) {
			// An empty list reaching getFirst below would throw NoSuchElementException.
			printHelpAndExit(null, true);
		}
		// The global options are already removed here, so a leading token beginning with "-" is an
		// option placed before the command or protocol name.
		if (remainingArguments.getFirst().startsWith("-")) {
			throw new MalformedCommandException();
		}
		final String firstArgument = remainingArguments.removeFirst();
		// A registered command type takes precedence over a protocol type of the same name. Any
		// other token is looked up as a protocol type.
		if (fRegistry.isCommandTypeRegistered(firstArgument)) {
			fCommandType = firstArgument;
		} else {
			setProtocolType(firstArgument);
		}
	}

	/**
	 * Prints error to console (if nonnull) as well as full usage reference.
	 * Second parameter determines whether to include a reference to the help
	 * parameter.
	 */
	private void printHelpAndExit(RemoteExecutionException rex, boolean shouldPrintHelpReminder) {
		final HelpPrinter helpPrinter =
		    new HelpPrinter(fRegistry, fHandler, SCRIPT_NAME);
		helpPrinter.printHelpAndExit(rex, fCommandType, fProtocolType, shouldPrintHelpReminder);
	}

	/**
	 * Single Protocol instance that was specified (used for consistency
	 * checking as well as for computing the ParameterSet used for command
	 * parsing).
	 * 
	 * @throws IllegalValueInCommandLineException
	 */
	private void parseProtocol(LinkedList<String> remainingArguments)
	    throws InvalidParameterException, NoSuchProtocolException,
	    IllegalValueInCommandLineException {
		String protocolType = extractParameterFromCommandLine(remainingArguments,
		    GlobalParameter.PROTOCOL);
		if (fProtocolType == null && protocolType != null) {
			setProtocolType(protocolType);
		}
	}

	/**
	 * Sets the protocol given a protocol type.
	 * 
	 * @throws NoSuchProtocolException
	 */
	private void setProtocolType(String protocolType)
	    throws NoSuchProtocolException {
		// This is assigned before the lookup, so an unknown type still reaches the help printer
		// from the catch in parse.
		fProtocolType = protocolType;
		final Protocol protocol = ProtocolProvider.getInstance().getProtocolByType(fProtocolType);
		fCommandSpecifier.setProtocol(protocol);
	}

	/**
	 * Figure out which Command to make given either a command type, a protocol
	 * type, or both.
	 * 
	 * @param protocolType
	 *                         The protocol type (possibly null) which may be
	 *                         used to infer the command type if the command
	 *                         type was not explicitly given
	 * @param factoryType
	 *                         The factory type (possibly null). If non-null,
	 *                         the factory type is verified against the protocol
	 *                         type. If the factory type is null, the protocol
	 *                         type is used to "recommend" a factory type.
	 */
	private void discoverCommandClass(String protocolType, String factoryType)
	    throws InvalidParameterException, NoMatchingProtocolException, NoSuchProtocolException {
		// An explicit command type wins. The protocol type chooses the command class only when no
		// command type was given, and having neither is an internal error.
		if (factoryType == null) {
			if (protocolType == null) {
				throw new UnsetFieldException();
			}
			fCommandClass = ProtocolProvider.getInstance().getCommandClassByProtocolType(protocolType);
		} else {
			fCommandClass = fRegistry.getCommandClassByType(factoryType);
			// Null means the command type is not registered.
			if (fCommandClass == null) {
				throw new UnsetCommandException(factoryType, fRegistry);
			}
			// A protocol given alongside a command type must be one that the command class
			// supports.
			if (protocolType != null) {
				checkProtocolTypeMatchesCommandClass(protocolType, fCommandClass);
			}
		}
	}

	/**
	 * Checks that the protocol type is one of the protocol types supported by
	 * the given Command class.
	 * 
	 * @throws InvalidParameterException
	 * @throws NoMatchingProtocolException
	 */
	private void checkProtocolTypeMatchesCommandClass(String protocolType,
	    Class<? extends Command> commandClass) throws InvalidParameterException, NoMatchingProtocolException {
		final List<String> types = ProtocolProvider.getInstance().getProtocolTypes(commandClass);
		if (!types.contains(protocolType)) {
			throw new InvalidParameterProtocolTypeException(GlobalParameter.PROTOCOL,
			    protocolType, fHandler, types);
		}
	}

	/**
	 * Read one or more hostnames from the command line.
	 * 
	 * @throws InvalidParameterException
	 * @throws MissingParameterException
	 * @throws IllegalValueInCommandLineException
	 */
	private void parseHostnames(LinkedList<String> remainingArguments)
	    throws InvalidParameterException, MissingParameterException,
	    IllegalValueInCommandLineException {
		final String[] hostnames =
		    extractParameterFromCommandLine(remainingArguments,
		        GlobalParameter.REMOTE_HOST);
		if (hostnames == null) {
			throw new MissingParameterException(GlobalParameter.REMOTE_HOST, fHandler);
		}
		// For example, " a, ,b," splits to " a", " ", "b" (String.split drops trailing empty
		// strings), is trimmed to "a", "", "b", and leaves ["a", "b"]. A host parameter given with
		// no value parses from "" and ends up empty, so it is reported as missing.
		final List<String> strings = new ArrayList<String>();
		for (String string : hostnames) {
			strings.add(string.trim());
		}
		strings.removeAll(Collections.singleton(""));
		if (strings.isEmpty()) {
			throw new MissingParameterException(GlobalParameter.REMOTE_HOST, fHandler);
		}
		fHostnames = strings;
	}

	private void parseProtocolParameterMap(LinkedList<String> remainingArguments)
	    throws InvalidParameterException, NoMatchingProtocolException,
	    IllegalValueInCommandLineException {
		// "protocol" may be null in cases where the command provides a
		// recommendation but is also sufficiently agnostic to work without a
		// protocol.
		final ParameterSet parameterSet;
		// Without a protocol, the parameter set comes from the command class's recommended
		// protocol, so its parameters can still be parsed.
		if (fCommandSpecifier.getProtocol() == null) {
			parameterSet = RemoteExecutor.getParameterSetForRecommendedProtocol(fCommandClass);
		} else {
			parameterSet = fCommandSpecifier.getProtocol().getParameterSet();
		}
		final ParameterMap parameterMap =
		    extractParametersFromCommandLine(remainingArguments,
		        parameterSet);
		fCommandSpecifier.setProtocolParameterMap(parameterMap);
	}

	/**
	 * Examines the command line and deduces which credential type was used by
	 * counting matching parameters. A credential type is chosen, an associated
	 * parameter map constructed with as many matches as possible, and this is
	 * recorded in fCommandSpecifier. These are null if no credentials appear to
	 * be desired at all.
	 */
	private void parseCredential(LinkedList<String> remainingArguments) throws InvalidParameterException, NoMatchingProtocolException, IllegalValueInCommandLineException {
		// Examine what options are available for credentials
		final Protocol protocol = fCommandSpecifier.getProtocol();
		if (protocol == null) {
			// Without a protocol there are no credentials at all.
			Logger.LOGGER.finest("No protocol defined in parseCredential.");
			return;
		} else if (!protocol.getParameterSet().hasCredentialParameter()) {
			// This protocol has a non-null parameter set but
			// none of the parameters are CredentialParameters.
			// Indicates this protocol does not need credentials
			Logger.LOGGER.finest("No credential required by" + protocol
			    + "  in parseCredential");
			return;
		}
		final CredentialParameter credentialParameter =
		    protocol.getParameterSet().getCredentialParameter();
		// This is recorded even when no description matches, so the specifier always holds it once
		// the protocol has a credential parameter.
		fCommandSpecifier.setCredentialParameter(credentialParameter);
		// Discover best CredentialDescription match by
		// finding the one with the most parameters we find
		// on the command line.
		CredentialDescription credentialDescription = null;
		int maxMatches = 0;
		for (final CredentialDescription description :
		  credentialParameter.getPossibleCredentialDescriptions()) {
			// Count how many parameters we were able to find on
			// the command line which are relevant to this
			// credential description.
			final int numberOfMatchingParameters =
			    getNumberOfMatchingParameters(remainingArguments,
			        description.getParameterSet());
			// The comparison is strict, so on a tie the description met first is kept. A
			// description matching nothing is never chosen.
			if (numberOfMatchingParameters > maxMatches) {
				credentialDescription = description;
				maxMatches = numberOfMatchingParameters;
			}
		}
		final ParameterMap parameterMap;
		// Null means no description matched any parameter. The default is then used with an empty
		// map, so it takes no values from the command line.
		if (credentialDescription != null) {
			// Found a credential description which matched
			// at least one parameter. Extract all the parameters
			// for this now.
			parameterMap =
			    extractParametersFromCommandLine(remainingArguments,
			        credentialDescription.getParameterSet());
			Logger.LOGGER.finest("Credential " + credentialDescription
			    + " inferred in parseCredential");
		} else {
			// This protocol required credentials but we couldn't
			// find anything on the command line. Pick a default.
			credentialDescription =
			    protocol.getParameterSet().getCredentialParameter()
			        .getDefaultCredentialDescription();
			parameterMap = new ParameterMap();
			Logger.LOGGER.finest("Credential " + credentialDescription
			    + " selected as default in parseCredential");
		}
		fCommandSpecifier.setCredentialDescription(credentialDescription);
		fCommandSpecifier.setCredentialParameterMap(parameterMap);
	}

	private int getNumberOfMatchingParameters(LinkedList<String> remainingArguments,
	    ParameterSet parameterSet) throws InvalidParameterException, IllegalValueInCommandLineException {
		// Think of this as a "dry run": don't actually
		// destructively extract parameters - just count
		// how many parameters worked with a given set.
		// This is used for picking a CredentialDescription
		// that is the best fit for the command line arguments
		// such that the CredentialDescription with the most
		// matching parameters wins.
		final LinkedList<String> clone =
		    new LinkedList<String>(remainingArguments);
		return extractParametersFromCommandLine(clone, parameterSet)
		    .size();
	}

	private void parseCommand(LinkedList<String> remainingArguments)
	    throws CommandCreationException, InvalidParameterException,
	    IllegalValueInCommandLineException {
		// Get command
		final CommandFactory factory = fRegistry.getFactoryByCommandClass(fCommandClass);
		// Get the platform first so that we can get the correct default file
		// separator.
		final PathUtils.PlatformType remotePlatformType =
		    extractParameterFromCommandLine(remainingArguments,
		        GlobalParameter.REMOTE_PLATFORM_TYPE);
		final Boolean useRemoteNativeFileSeparator =
		    extractParameterFromCommandLine(remainingArguments,
		        GlobalParameter.USE_BACKSLASH);
		// Separator rules: with the backslash flag present the separator is BACKSLASH. Otherwise a
		// given platform supplies its default. With neither, it is SLASH. The flag parses only to
		// true or null, so it can never force SLASH against a platform's default.
		PathUtils.Separator separator =
		    Boolean.TRUE.equals(useRemoteNativeFileSeparator) ? PathUtils.Separator.BACKSLASH
		        : PathUtils.Separator.SLASH;
		if (remotePlatformType != null && useRemoteNativeFileSeparator == null) {
			separator = remotePlatformType.getDefaultSeparator();
		}
		final PathUtils.Platform remotePlatform =
		    new PathUtils.Platform(remotePlatformType, separator);
		factory.setRemotePlatform(remotePlatform);
		Logger.LOGGER.finest("CommandFactory parameter set is "
		    + factory.getParameterSet());
		// Get parameter set
		final ParameterMap commandParametersFromNoProtocolCase =
		    extractParametersFromCommandLine(remainingArguments,
		        factory.getParameterSet());
		// The protocol parameters were already removed from the command line by
		// parseProtocolParameterMap, so a parameter shared by the protocol and the factory can
		// only be recovered from that map. Values extracted just above for the factory set are put
		// in afterwards, so they win on a clash.
		final ParameterMap commandParameterMap =
		    fCommandSpecifier.getProtocolParameterMap()
		        .createCopyRetaining(factory.getParameterSet());
		commandParameterMap.putAll(commandParametersFromNoProtocolCase);
		Logger.LOGGER.finest("commandParameterMap is " + commandParameterMap);
		// Invoke the factory
		final Command command = factory.createCommand(commandParameterMap, remainingArguments);
		fCommandSpecifier.setCommand(command);
	}

	private ParameterMap extractParametersFromCommandLine(
	    LinkedList<String> remainingArguments,
	    ParameterSet parameterSet) throws InvalidParameterException, IllegalValueInCommandLineException {
		final ParameterMap parameterMap = new ParameterMap();
		// Parameters are extracted in the set's order. Absent ones are left out of the map rather
		// than stored as null, so the map's size is the number found, which
		// getNumberOfMatchingParameters relies on.
		for (Parameter<?> parameter : parameterSet.getParameters()) {
			if (parameter instanceof CredentialParameter) {
				// Do nothing - CredentialParameter itself isn't
				// relevant.
				// Credential parameters handled separately
				// because we may add parameters individually.
			} else {
				// Note parameters which are specified more than
				// once will have the first value used.
				extractAndPutIntoMap(remainingArguments, parameter, parameterMap);
			}
		}
		return parameterMap;
	}

	/**
	 * Extract an entry which may or may not be present on the command line. An
	 * exception will not be thrown because of this parameter being not
	 * present(that scenario is used in checking for optional commandline
	 * arguments).
	 * 
	 * @throws InvalidParameterException
	 * @throws IllegalValueInCommandLineException
	 */
	private <V> void extractAndPutIntoMap(LinkedList<String> remainingCommandLine,
	    Parameter<V> parameter, ParameterMap map) throws InvalidParameterException, IllegalValueInCommandLineException {
		final V value =
		    extractParameterFromCommandLine(remainingCommandLine,
		        parameter);
		if (value != null) {
			map.put(parameter, value);
		}
	}

	/**
	 * 
	 * @param <V>
	 *                           Type of value parsed (used for compile-time
	 *                           type checking).
	 * @param remainingArguments
	 *                           Linked list of arguments which will be modified
	 *                           in order to remove the parameter.
	 * @param parameter
	 *                           Parameter to extract (by name into
	 *                           ResourceHandler.)
	 * @return value the parsed parameter value
	 * @throws InvalidParameterException
	 * @throws IllegalValueInCommandLineException
	 */
	private <V> V extractParameterFromCommandLine(LinkedList<String> remainingArguments,
	    Parameter<V> parameter) throws InvalidParameterException, IllegalValueInCommandLineException {
		renameKeyInCommandLine(remainingArguments, parameter);
		return findParameterInCommandLine(remainingArguments, parameter);
	}

	private void renameKeyInCommandLine(LinkedList<String> remainingArguments,
	    Parameter<?> parameter) {
		// Users type the resource key, which is rewritten to parameter.toString(), the form
		// findParameterInCommandLine searches for. Only the first occurrence is rewritten. A token
		// already equal to parameter.toString() is matched as well.
		final int index =
		    remainingArguments.indexOf(fHandler.getResourceKey(parameter));
		if (index > -1) {
			remainingArguments.set(index, parameter.toString());
		}
	}

	/**
	 * Strips the parameter from the command line if present. A parameter with
	 * no value yields empty string, null if not present.
	 * 
	 * @param <V>
	 *                           Compile-time type of value.
	 * @param remainingArguments
	 *                           Command line to parse (will be modified as a
	 *                           side effect.)
	 * @param parameter
	 *                           Parameter to extract.
	 * @return value Value of parameter, or null if it was not present on the
	 *         command line.
	 * @throws InvalidParameterException
	 * @throws IllegalValueInCommandLineException
	 */
	private <V> V findParameterInCommandLine(List<String> remainingArguments,
	    Parameter<V> parameter) throws InvalidParameterException, IllegalValueInCommandLineException {
		// Only the first occurrence is removed. A repeated parameter stays in the list and reaches
		// later steps.
		final int index = remainingArguments.indexOf(parameter.toString());
		if (index < 0) {
			// Parameter was not defined in the command line
			return null;
		}
		remainingArguments.remove(index);
		String valueString = "";
		// A following token that starts with "-" is treated as the next option, so a value that
		// itself begins with "-" is never consumed, and the parameter is parsed from "". Any other
		// next token is consumed, even for a Boolean switch, whose value is then discarded: a
		// switch followed by "foo" swallows "foo".
		if (remainingArguments.size() > index
		    && !remainingArguments.get(index).startsWith("-")) {
			// This isn't a boolean switch, so carry on and extract the value
			valueString = remainingArguments.remove(index);
		}
		return parseValue(parameter, valueString, fHandler);
	}

	/**
	 * Parse a string into a value of given type
	 * 
	 * @param <V>
	 *                           Compile-time type
	 * @param parameter
	 *                           Parameter causing parsing to occur (used for
	 *                           generating meaningful messages)
	 * @param parameterValueString
	 *                           String to parse
	 * @param handler
	 *                           ResourceHandler instance for message lookup
	 * @return v Parsed value of given type
	 * @throws InvalidParameterException
	 * @throws IllegalValueInCommandLineException
	 */
	static <V> V parseValue(Parameter<V> parameter,
	    String parameterValueString, ResourceHandler handler)
	    throws InvalidParameterException, IllegalValueInCommandLineException {
		// Types are matched by exact class, apart from Credential subtypes and enums, and the
		// Credential test must stay ahead of isEnum. From an empty value string, String gives "",
		// File gives new File(""), and Integer throws InvalidParameterNumberFormatException.
		if (parameter.getValueClass().equals(String.class)) {
			return parameter.getValueClass().cast(parameterValueString);
		} else if (parameter.getValueClass().equals(Integer.class)) {
			try {
				return parameter.getValueClass().cast(Integer.valueOf(parameterValueString));
			} catch (NumberFormatException nfe) {
				throw new InvalidParameterNumberFormatException(parameter,
				    parameterValueString, handler, nfe);
			}
		} else if (parameter.getValueClass().equals(String[].class)) {
			// Inner empty strings are kept and trailing ones dropped: "a,,b," gives ["a", "",
			// "b"].
			return parameter.getValueClass().cast(parameterValueString.split(","));
		} else if (parameter.getValueClass().equals(Boolean.class)) {
			// Presence alone means true and the value string is ignored, so a Boolean parameter is
			// either true or absent, never false.
			return parameter.getValueClass().cast(true);
		} else if (parameter.getValueClass().equals(File.class)) {
			return parameter.getValueClass().cast(new File(parameterValueString));
		} else if (parameter.getValueClass().equals(Password.class)) {
			return parameter.getValueClass().cast(new Password(parameterValueString));
		} else if (parameter.getValueClass().equals(Environment.class)) {
			try {
				return parameter.getValueClass().cast(EnvironmentFactory.create(parameterValueString, true));
			} catch (IOException ioe) {
				throw new InvalidParameterIOException(parameter,
				    parameterValueString, handler, ioe);
			}
		} else if (Credential.class.isAssignableFrom(parameter.getValueClass())) {
			// If we get here, then we must have tried to parse an
			// enum as a
			// Class<? extends Credential>. This indicates that
			// there are more than one credential to choose from
			// in the parameterSet of a protocol, ie this is an OR
			// relationship. Only an AND relationship can be used
			// in this way, and so this is an internal error.
			throw new AttemptToParseCredentialException(parameterValueString);
		} else if (parameter.getValueClass().isEnum()) {
			try {
				return parameter.getValueClass().cast(valueOf(
				    parameter.getValueClass(), parameterValueString));
			} catch (IllegalArgumentException iae) {
				throw new InvalidParameterValueClassException(
				    parameter, parameterValueString, handler, iae);
			}
		} else {
			throw new UnparseableTypeException(parameter.getValueClass());
		}
	}

	/**
	 * Accepts uppercase,lowercase, and mixed case.
	 * 
	 * @throws IllegalValueInCommandLineException
	 */
	private static <T> T valueOf(Class<T> enumType, String name)
	    throws IllegalValueInCommandLineException {
		assert enumType.isEnum();
		// The match is on toString(), not name(), ignoring case, so an enum that overrides
		// toString is accepted only in its toString spelling.
		for (T enumValue : enumType.getEnumConstants()) {
			if (enumValue.toString().equalsIgnoreCase(name)) {
				return enumValue;
			}
		}
		// The message lists every legal constant as one string, e.g. "[A, B]".
		throw new IllegalValueInCommandLineException(
		    enumType.getSimpleName(), name,
		    new LinkedList<T>(Arrays.asList(enumType.getEnumConstants())));
	}

	/**
	 * Thrown by valueOf when illegal values appear.
	 */
	final static class IllegalValueInCommandLineException extends CommandLineParserException {
		private final BaseMsgID fBaseMsgID;

		IllegalValueInCommandLineException(String typeName, String name,
		    LinkedList<?> legalValues) {
			super();
			// The legal values are flattened to one string when the exception is constructed.
			fBaseMsgID =
			    new remote.IllegalValueInCommandLine(typeName, name,
			        Arrays.toString(legalValues.toArray()));
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
	}

	/**
	 * Exception that is thrown when the command line parser throws an
	 * exception.
	 */
	public static abstract class CommandLineParserException extends
	    RemoteExecutionException {
		/**
		 * The constructors are private, so only classes nested in CommandLineParser can extend
		 * this class.
		 */
		private CommandLineParserException() {
			super();
		}

		private CommandLineParserException(Throwable cause) {
			super(cause);
		}
	}

	@SuppressWarnings("serial")
	private final static class MalformedCommandException extends CommandLineParserException {
		private final BaseMsgID fBaseMsgID = new remote.MalformedCommand();

		MalformedCommandException() {
			super();
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
	}

	@SuppressWarnings("serial")
	private final static class MissingParameterException extends CommandLineParserException {
		private final BaseMsgID fBaseMsgID;

		MissingParameterException(Parameter<?> parameter, ResourceHandler handler) {
			super();
			fBaseMsgID =
			    new remote.MissingParameter(handler.getResourceKey(parameter));
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
	}

	/**
	 * Thrown by parser if it does not know how to parse a value into a given
	 * type.
	 */
	@SuppressWarnings("serial")
	private final static class UnparseableTypeException extends I18nInternalStateException {
		private final BaseMsgID fBaseMsgID;

		UnparseableTypeException(Class<?> type) {
			super();
			fBaseMsgID = new remote.UnparseableType(type.getSimpleName());
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
	}

	@SuppressWarnings("serial")
	private final static class AttemptToParseCredentialException extends I18nInternalStateException {
		private final BaseMsgID fBaseMsgID;

		AttemptToParseCredentialException(String credentialString) {
			super();
			fBaseMsgID = new remote.AttemptToParseCredential(credentialString);
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
	}

	@SuppressWarnings("serial")
	private final static class UnsetFieldException extends I18nInternalStateException {
		private final BaseMsgID fBaseMsgID = new remote.UnsetField();

		UnsetFieldException() {
			super();
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
	}

	/**
	 * Thrown on entry of an unregistered command type.
	 */
	@SuppressWarnings("serial")
	public final static class UnsetCommandException extends I18nInternalStateException {
		private final BaseMsgID fBaseMsgID;

		UnsetCommandException(String commandType, FactoryRegistry registry) {
			super();
			fBaseMsgID =
			    new remote.UnsetCommand(commandType,
			        Arrays.toString(registry.getCommandTypes().toArray()));
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
	}

	/**
	 * Similar to UnsetCommandException but intended to indicate internal error
	 * (usually associated with application of the commandType internal diags
	 * param).
	 */
	@SuppressWarnings("serial")
	private final static class InvalidCommandTypeException extends I18nInternalStateException {
		private final BaseMsgID fBaseMsgID;

		InvalidCommandTypeException(String commandType) {
			super();
			fBaseMsgID =
			    new remote.InvalidCommandType(commandType);
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
	}

	/**
	 * Superclass of errors related to parsing of a parameter.
	 */
	public static abstract class InvalidParameterException extends CommandLineParserException {
		private final Parameter<?> fParameter;
		private final String fValue;
		private final ResourceHandler fHandler;

		/**
		 * The constructors are private, so only nested classes can extend this one. The fields are
		 * set before a subclass constructor calls getValueString or getParameterString.
		 */
		private InvalidParameterException(Parameter<?> parameter, String valueString,
		    ResourceHandler handler) {
			super();
			fParameter = parameter;
			fValue = valueString;
			fHandler = handler;
		}

		private InvalidParameterException(Parameter<?> parameter, String valueString,
		    ResourceHandler handler, Throwable cause) {
			super(cause);
			fParameter = parameter;
			fValue = valueString;
			fHandler = handler;
		}

		protected String getValueString() {
			return fValue;
		}

		protected String getParameterString() {
			return fHandler.getResourceKey(fParameter);
		}
	}

	@SuppressWarnings("serial")
	private final static class InvalidParameterProtocolTypeException extends InvalidParameterException {
		private final BaseMsgID fBaseMsgID;

		InvalidParameterProtocolTypeException(Parameter<?> parameter,
		    String valueString, ResourceHandler handler, List<?> expectedValues) {
			super(parameter, valueString, handler);
			// This is built after super() has stored the value and handler, which getValueString
			// and getParameterString read.
			fBaseMsgID =
			    new remote.InvalidParameterProtocolType(getValueString(),
			        getParameterString(),
			        Arrays.toString(expectedValues.toArray()));
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			return fBaseMsgID;
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return fBaseMsgID;
		}
	}

	/**
	 * Thrown when a parameter with an integer value could not be parsed as a
	 * valid integer.
	 */
	@SuppressWarnings("serial")
	private final static class InvalidParameterNumberFormatException extends InvalidParameterException {
		InvalidParameterNumberFormatException(Parameter<?> parameter,
		    String valueString, ResourceHandler handler, NumberFormatException nfe) {
			super(parameter, valueString, handler, nfe);
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			// The message is rebuilt on each call, so the cause is formatted only when requested.
			// The localized variant uses the localized cause formatter.
			return new remote.InvalidParameterNumberFormat(getValueString(),
			    getParameterString(),
			    ExceptionCauseFormatter.formatExceptionCauseMessageAndMaybeAddPeriod(this));
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return new remote.InvalidParameterNumberFormat(getValueString(),
			    getParameterString(),
			    ExceptionCauseFormatter.formatLocalizedExceptionCauseMessageAndMaybeAddPeriod(this));
		}
	}

	/**
	 * Thrown when an IOException occurs parsing a command line parameter
	 */
	@SuppressWarnings("serial")
	private final static class InvalidParameterIOException extends InvalidParameterException {
		InvalidParameterIOException(Parameter<?> parameter,
		    String valueString, ResourceHandler handler, IOException ioe) {
			super(parameter, valueString, handler, ioe);
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			return new remote.InvalidParameterIO(getValueString(),
			    getParameterString(),
			    ExceptionCauseFormatter.formatExceptionCauseMessageAndMaybeAddPeriod(this));
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return new remote.InvalidParameterIO(getValueString(),
			    getParameterString(),
			    ExceptionCauseFormatter.formatLocalizedExceptionCauseMessageAndMaybeAddPeriod(this));
		}
	}

	/**
	 * Thrown when a value could not be parsed as a constant of an enum type.
	 */
	@SuppressWarnings("serial")
	private final static class InvalidParameterValueClassException extends InvalidParameterException {
		InvalidParameterValueClassException(Parameter<?> parameter, String valueString, ResourceHandler handler, IllegalArgumentException iae) {
			super(parameter, valueString, handler, iae);
		}

		@Override
		protected BaseMsgID getFilledMessage() {
			return new remote.InvalidParameterValueClass(getValueString(),
			    getParameterString(),
			    ExceptionCauseFormatter.formatExceptionCauseMessageAndMaybeAddPeriod(this));
		}

		@Override
		protected BaseMsgID getFilledLocalizedMessage() {
			return new remote.InvalidParameterValueClass(getValueString(),
			    getParameterString(),
			    ExceptionCauseFormatter.formatLocalizedExceptionCauseMessageAndMaybeAddPeriod(this));
		}
	}
}
